/*
 * Fourth decodeChain step: replaces each occurrence of a fixed token with one letter.
 */
package app.fendetro;

public class TokenStage4 {

    public String replaceToken(String str) {
        return str.replace("g2Vb21T5y", "A");
    }
}
