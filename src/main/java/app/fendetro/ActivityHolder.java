/*
 * Holds one static MainActivity reference that other classes read for package and strings.
 */
package app.fendetro;

import com.zalrefen.hindidictionary.MainActivity;

public abstract class ActivityHolder {
    public static MainActivity activity;
}
