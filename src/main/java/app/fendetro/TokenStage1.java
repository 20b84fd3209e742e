/*
 * First decodeChain step: replaces each occurrence of a fixed token with one letter.
 */
package app.fendetro;

public class TokenStage1 {

    public String replaceToken(String str) {
        return str.replace("T2y1B0h2Vh5", "j");
    }
}
