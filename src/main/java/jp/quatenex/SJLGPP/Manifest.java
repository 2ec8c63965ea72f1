/*
 * Holds the app's custom permission name as a constant.
 */
package jp.quatenex.SJLGPP;

public final class Manifest {

    public static final class permission {
        public static final String NNI_MESSAGE = "jp.quatenex.SJLGPP.permission.NNI_MESSAGE";
    }
}
