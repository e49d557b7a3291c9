/*
 * Holds the body text, HTTP status and success flag of one reply.
 */
package sg.mitazo.auctions.config;

public class ApiResponse {
    public String body;
    public Boolean successful;

    public int code;
}
