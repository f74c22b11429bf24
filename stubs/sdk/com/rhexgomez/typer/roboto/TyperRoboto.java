// Stand-in for the Typer Roboto font library, which no registry serves: Roboto is the system's
// sans-serif face.
package com.rhexgomez.typer.roboto;

import android.graphics.Typeface;

public class TyperRoboto {
    public static Typeface ROBOTO_REGULAR() {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }
}
