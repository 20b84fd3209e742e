/*
 * Sixth decodeChain step: replaces each occurrence of a fixed token with one letter.
 */
package app.fendetro;

public class TokenStage6 {

    public  String replaceToken(String str) {
        return str.replace("cY+q21BK4", "k");
    }

}
