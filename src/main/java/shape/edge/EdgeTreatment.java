package shape.edge;

import android.graphics.RectF;

public abstract class EdgeTreatment {

	// Resolves the radius from the bounds and adds the edge with it
	public void getEdgePath(
			PathBuilder shapePath,
			float angle,
			float percent,
			RectF bounds,
			RadiusProvider container) {

		// The radius comes from the container for these bounds on each call, not from a stored
		// value.
		addEdge(shapePath,
					angle,
					percent,
					container.getRadius(bounds));
		
	}

	public abstract void addEdge(PathBuilder shapePath, float angle,
									float interpolation, float realR);
	
}
