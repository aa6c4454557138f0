package ipl.darsapi;

public final class R {
	private R() {
	}
}
