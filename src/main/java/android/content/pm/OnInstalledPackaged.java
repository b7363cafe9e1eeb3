/*
 * Callback that reports a package name and a result code for an install.
 */
package android.content.pm;

// 静默安装
public interface OnInstalledPackaged {
        public void packageInstalled(String packageName, int returnCode);
}
