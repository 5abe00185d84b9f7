/*
 * Plain edge: adds one line to (centerY, 0) and reports itself as not a triangle.
 */
package shape.edge;

import com.google.android.material.shape.ShapePath;

public class LineEdge {

	boolean isTriangle() {
		return false;
	}

	public void addEdge(
			float centerY, 
			float Angle, 
			float realR, 
			ShapePath path) {

		path.lineTo(
				centerY,
				0);

	}

}
