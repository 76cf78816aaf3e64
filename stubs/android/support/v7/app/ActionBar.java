/*
 * Stand-in for appcompat-v7's ActionBar, which no registry here serves. It holds only the members
 * the app calls and hands each on to the activity's platform action bar.
 */
package android.support.v7.app;

public final class ActionBar {
    final android.app.ActionBar platformBar;

    ActionBar(android.app.ActionBar platformBar) {
        this.platformBar = platformBar;
    }

    public void setDisplayUseLogoEnabled(boolean useLogo) {
        platformBar.setDisplayUseLogoEnabled(useLogo);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        platformBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
