/*
 * Turns a failed call's Throwable into text to show, and starts the session-expired dialog when
 * the failure is an HTTP 401.
 */
package sg.mitazo.auctions.utils;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

import sg.mitazo.auctions.AuctionApplication;

public class ErrorMessages {

    public static String extractErrorMessage(Throwable e) {
        if (e instanceof HttpException) {
            HttpException exception = (HttpException) e;
            if (exception.response().code() == 401) {
                // The application context is passed; showUnauthorizedDialog moves to the front
                // screen and main thread itself.
                AppDialogs.showUnauthorizedDialog("Your login session has expired. Please login again.", AuctionApplication.getAppContext());
            }
            ResponseBody errorBody = exception.response().errorBody();
            try {
                // The server's error body is returned raw; an IOException while reading it falls
                // back to the exception message.
                return errorBody.string();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return e.getMessage();
        }
        return e.getMessage();
    }

}
