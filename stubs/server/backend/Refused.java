// Backend replacement for tests and the start, written from the app's calls: a refused request,
// answered with status.code (1, or 10001 for an unknown userToken) and status.msg.
package backend;

class Refused extends RuntimeException {

	private static final long serialVersionUID = 1L;

	final int code;

	Refused(int code, String msg) {
		super(msg);
		this.code = code;
	}
}
