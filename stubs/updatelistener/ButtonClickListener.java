/*
 * Stand-in for the app-update library that this project names under update* packages (no
 * registry here serves it): written from com.sq.cloudui.app.ApkUpgrade, its one caller. Told which button of the update dialog was pressed.
 */
package updatelistener;

public interface ButtonClickListener {
    int UPDATE = 0;
    int CANCEL = 1;

    void onButtonClick(int id);
}
