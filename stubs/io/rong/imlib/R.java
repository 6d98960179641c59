// Stand-in for the IM SDK: its resource class, holding the one id the app looks up
// (SayHiDialogFragment finds its title view through it).
package io.rong.imlib;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        // Equals the app's own id "title" (com.video.charming.R.id.title, merged from the
        // libraries), as a library's R id equals the app's in a merged build: a layout that
        // declares @+id/title is found through it.
        public static final int title = com.video.charming.R.id.title;
    }
}
