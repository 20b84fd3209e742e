/*
 * Third decodeChain step: replaces each occurrence of a fixed token with one letter.
 */
package app.fendetro;

public class TokenStage3 {

    public String replaceToken(String str) {
        return str.replace("y3F5C6g9T5", "X");
    }

}
