/*
 * Draws a right-angled triangular point: the path restarts at the left foot, rises to the apex at
 * x = Angle, then drops to the right foot.
 */
package shape.edge;

import com.google.android.material.shape.ShapePath;

public final class TriangleEdge extends LineEdge {
	
	private final float edgeSize;
	
	public TriangleEdge(float edgeSize) {
		this.edgeSize = edgeSize - 0.001f;
	}
	
	@Override
	boolean isTriangle() {
		return true;
	}

	@Override
	public void addEdge(float centerY, float Angle, float realR, ShapePath path) {
		// x and y both come out as edgeSize·√2/2, so each side slopes at 45°; e.g. edgeSize 1.001
		// is stored as 1.0, giving x = y ≈ 0.707, apex y ≈ −0.414 and feet y ≈ 0.293.
		final float x = (float) (edgeSize*Math.sqrt(2) / 2);
		final float y = (float) Math.sqrt(Math.pow(edgeSize, 2) - Math.pow(x, 2));

		path.reset(
				Angle - x,
				-(float) (edgeSize * Math.sqrt(2) - edgeSize) + y);
		path.lineTo(
				Angle,
				-(float) (edgeSize * Math.sqrt(2) - edgeSize));
		path.lineTo(
				Angle + x,
				-(float) (edgeSize * Math.sqrt(2) - edgeSize) + y);
	}
	
}
