/*
 * Formats errors into single log lines through SLF4J, tagged with client, app version and build,
 * device, caller, status code and the signed-in user's name and phone. reportException takes an
 * Exception and turns its stack trace into text with stackTraceToString, while reportErrorMessage
 * takes ready text. Both build the same line and log at error level when isFatal is set, warn
 * otherwise. reportError chooses isFatal itself from the text.
 */
package sg.mitazo.auctions.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sg.mitazo.auctions.api.AccountManager;
import sg.mitazo.auctions.models.MyInfo;

public class ErrorReporter {

    /**
     * printStackTrace writes the full trace, including causes, into the in-memory writer, which is
     * returned as one string.
     */
    public static String stackTraceToString(Exception e) {
        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }

    // HTML error pages are logged as errors, everything else as warnings
    public static void reportError(String className, String methodName, String lineNo, String statusCode, String message) {
        // The match is exact and case-sensitive, so a page starting with a lower-case "<!doctype
        // html>" is logged as a warning.
        if (message.contains("<!DOCTYPE html>")) {
            reportErrorMessage(className,methodName,lineNo,statusCode,message,true);
        } else reportErrorMessage(className,methodName,lineNo,statusCode,message,false);
    }

    public static void reportException(String className, String methodName, String lineNo, String statusCode, Exception exception, boolean isFatal) {
        Logger logger = LoggerFactory.getLogger(ErrorReporter.class);
        StringBuilder message = new StringBuilder();
        MyInfo myInfo = AccountManager.getMyInfo(null);
        // Line breaks are removed so the whole report stays on one log line; the trace's frames
        // then run together.
        String error = stackTraceToString(exception).replace("\n", "").replace("\r", "");
        message.append("Client--->Android   ");
        // Yields "App--->hy_v2.9.9Build_111" followed by three spaces, the separator used between
        // every field.
        message.append("App--->").append("hy").append("_v").append("2.9.9").append("Build_").append(111).append("   ");
        message.append("Device--->").append(Build.MANUFACTURER).append("_").append(Build.MODEL).append("_Android_").append(Build.VERSION.SDK_INT).append("   ");
        message.append("File--->").append(className).append(".").append(methodName).append("   ");
        message.append("Line--->").append(lineNo).append("   ");
        message.append("Api--->").append(statusCode).append("   ");
        // User prints as name.phone, each part replaced by "-" when MyInfo is null or the value is
        // empty, so no cached profile gives "-.-".
        message.append("User--->").append(myInfo != null && !TextUtils.isEmpty(myInfo.name) ? myInfo.name : "-");
        message.append(".").append(myInfo != null && !TextUtils.isEmpty(myInfo.getPhoneNumber()) ? myInfo.getPhoneNumber() : "-").append("   ");
        message.append("Error--->").append(error);
        if (isFatal) {
            logger.error(message.toString());
        } else {
            logger.warn(message.toString());
        }

    }

    /**
     * Same line layout as reportException, with the given message in place of a stack trace.
     */
    public static void reportErrorMessage(String className, String methodName, String lineNo, String statusCode, String message, boolean isFatal) {
        Logger logger = LoggerFactory.getLogger(ErrorReporter.class);
        StringBuilder logMessage = new StringBuilder();
        MyInfo myInfo = AccountManager.getMyInfo(null);
        String error = message.replace("\n", "").replace("\r", "");
        logMessage.append("Client--->Android   ");
        logMessage.append("App--->").append("hy").append("_v").append("2.9.9").append("Build_").append(111).append("   ");
        logMessage.append("Device--->").append(Build.MANUFACTURER).append("_").append(Build.MODEL).append("_Android_").append(Build.VERSION.SDK_INT).append("   ");
        logMessage.append("File--->").append(className).append(".").append(methodName).append("   ");
        logMessage.append("Line--->").append(lineNo).append("   ");
        logMessage.append("Api--->").append(statusCode).append("   ");
        logMessage.append("User--->").append(myInfo != null && !TextUtils.isEmpty(myInfo.name) ? myInfo.name : "-");
        logMessage.append(".").append(myInfo != null && !TextUtils.isEmpty(myInfo.getPhoneNumber()) ? myInfo.getPhoneNumber() : "-").append("   ");
        logMessage.append("Error--->").append(error);
        if (isFatal) {
            logger.error(logMessage.toString());
        } else {
            logger.warn(logMessage.toString());
        }
    }

}
