/*
 * Wraps the Android keystore KeyGenParameterSpec.Builder constructor, giving a builder for an
 * alias and purpose flags.
 */
package app.fendetro;

import android.security.keystore.KeyGenParameterSpec;

public abstract class KeySpecBuilders {

    public static KeyGenParameterSpec.Builder createBuilder(String alias, int purposes) {

        return new KeyGenParameterSpec.Builder(alias,purposes);
    }
}
