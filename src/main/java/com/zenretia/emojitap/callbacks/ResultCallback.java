/*
 * Reports an operation's outcome as a success flag or a Parse exception.
 */
package com.zenretia.emojitap.callbacks;

import com.parse.ParseException;

public interface ResultCallback {
    void onSuccess(boolean success);
    void onFailure(ParseException e);
}
