/*
 * Fifth decodeChain step: replaces each occurrence of a fixed token with a plus sign.
 */
package app.fendetro;

public class TokenStage5 {

    public String replaceToken(String str) {
        return str.replace("CF9rH6AkV1", "+");
    }
}
