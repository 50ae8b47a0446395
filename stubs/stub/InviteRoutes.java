/* The stand-in for the invite-code check, a licence check: it refuses every code. */
package stub;

class InviteRoutes {
    static void register(StubServer server) {
        server.route("/invitecode/validate", request -> "{\"result\":\"invalid\"}");
    }
}
