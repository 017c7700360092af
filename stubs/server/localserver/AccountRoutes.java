/* Part of the local server (stubs/server): the account endpoints (login, registration, identity, profile). */
package localserver;

final class AccountRoutes {
	private AccountRoutes() {
	}

	static void register() {
	}
}
