/*
 * Draws a straight cut whose length scales with interpolation, from (0, realR·interpolation) to
 * the point that distance away at the given angle.
 */
package shape.edge;

import com.google.android.material.shape.ShapePath;

public class CutEdgeTreatment extends EdgeTreatment {
	
	float angle = -1;
	
	@Override
	public void addEdge(ShapePath shapePath, float angle,
							float interpolation, float realR) {
		
		float offset = realR * interpolation;
		
		shapePath.reset(0,
				offset,
				180, 180 - angle);
		
		// sin(90 − angle) equals cos(angle); e.g. angle 90, realR 10, interpolation 1 gives (10,
		// 0).
		shapePath.lineTo(
				(float) (Math.sin(Math.toRadians(angle)) * realR * interpolation),
				(float) (Math.sin(Math.toRadians(90 - angle)) * realR * interpolation));
		
		
	}
	
}
