/*
 * Callback that receives one SendReciveData2 result through onData.
 */
package Handlers;

import Models.SendReciveData2;

public interface MyResultsListener {
    void onData(SendReciveData2 result);
}
