/*
 * Contract for showing, hiding and detaching a window, and for stacking WindowViewBase views on a
 * back stack.
 */
package android.studio.service.window;

public interface WindowController {
    public void show();
    public void hide();
    public void addToBackStack(WindowViewBase view);
    public void addToBackStack(WindowViewBase view, boolean toTop);
    public void popBackStack();
    public void detach();
}
