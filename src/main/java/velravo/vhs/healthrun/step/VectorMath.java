/*
 * Returns the Euclidean length of a float vector: the square root of its summed squares.
 */
package velravo.vhs.healthrun.step;

public class VectorMath {
	public static float magnitude(float[] values) {
		float sum = 0.0f;
		for (int i = 0; i < values.length; i++) {
			sum += values[i] * values[i];
	    }
		float result = (float) Math.sqrt(sum);
		return result;
	}
}
