/**
 * The player's account on the session server.
 */
public final class Account {

    /**
     * Sent as the name on login and as the sender of invitations.
     */
    public String login = "";
}
