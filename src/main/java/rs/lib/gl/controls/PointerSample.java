/*
 * A timestamp and a point fixed at construction, plus an origin x and y that stay 0 until set
 * through their setters.
 */
package rs.lib.gl.controls;

public final class PointerSample {
	private long timestamp;
	private rs.lib.mp.display.Point point;
	private float originX;
	private float originY;

	public PointerSample(long timestamp, rs.lib.mp.display.Point point) {
		this.timestamp = timestamp;
		this.point = point;
	}

	public final float getOriginY() {
		return originY;
	}

	public final float getOriginX() {
		return originX;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final rs.lib.mp.display.Point getPoint() {
		return point;
	}

	public final void setOriginY(float value) {
		originY = value;
	}

	public final void setOriginX(float value) {
		originX = value;
	}
}
