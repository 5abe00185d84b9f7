package shape.edge;

import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapePath;

public abstract class EdgeTreatment {

	// Resolves the radius from the bounds and adds the edge with it
	public void getEdgePath(
			ShapePath shapePath,
			float angle,
			float percent,
			RectF bounds,
			CornerSize container) {

		// The radius comes from the container for these bounds on each call, not from a stored
		// value.
		addEdge(shapePath,
					angle,
					percent,
					container.getCornerSize(bounds));
		
	}

	public abstract void addEdge(ShapePath shapePath, float angle,
									float interpolation, float realR);
	
}
