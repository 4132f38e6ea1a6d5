/*
 * Callback fired when an offline-dialog retry finds the device online.
 */
package Offline;

public interface MyOfflineListener
{
    void connected();
}
