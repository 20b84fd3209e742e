/*
 * Second decodeChain step: replaces each occurrence of a fixed token with one letter.
 */
package app.fendetro;

public class TokenStage2 {

    public String replaceToken(String str) {
        return str.replace("g2G02h1B", "Z");
    }
}
