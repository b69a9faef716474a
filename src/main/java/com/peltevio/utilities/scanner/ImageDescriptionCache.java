/*
 * Keeps an image candidate together with its OpenCV keypoints and descriptor matrix, and gives it
 * custom Java serialization so these native matrices can be saved to a stream and rebuilt from it.
 * writeObject and readObject must stay in step field by field. The stream holds the candidate id,
 * name and path as objects, then the keypoint rows, columns and float data, then the descriptor
 * rows, columns, type and raw bytes.
 */
package com.peltevio.utilities.scanner;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;

import org.opencv.core.Mat;
import org.opencv.core.MatOfKeyPoint;

/**
 * 
 * Contains the image candidate matching all the image keys description in order to speed up the image
 * indexing by caching it. 
 *
 */
public class ImageDescriptionCache implements Serializable {
	
	private static final long serialVersionUID = -6062690862808298373L;
	private MatOfKeyPoint keyPoints;
	private Mat description;
	private ImageCandidate imageCandidate;
	
	/**
	 * 
	 * @return MatOfKeyPoint
	 */
	public MatOfKeyPoint getKeyPoints() {
		return keyPoints;
	}

	public Mat getDescription() {
		return description;
	}

	public void setKeyPoints(MatOfKeyPoint keyPoints) {
		this.keyPoints = keyPoints;
	}

	public void setDescription(Mat description) {
		this.description = description;
	}
	
	/**
	 * Writes 4 bytes per float in ByteBuffer's default big-endian order, so 3 floats give 12
	 * bytes; an empty array gives an empty result.
	 */
	public static byte[] FloatArray2ByteArray(float[] values){
	    ByteBuffer buffer = ByteBuffer.allocate(4 * values.length);

	    for (float value : values){
	        buffer.putFloat(value);
	    }

	    return buffer.array();
	}  
	
	/**
	 * The candidate, keyPoints and description are all dereferenced here, so each must be set
	 * before the object is serialized.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(imageCandidate.getId());
		out.writeObject(imageCandidate.getName());
		out.writeObject(imageCandidate.getPath());
		
		// keypoints
		out.writeInt(keyPoints.rows());
		out.writeInt(keyPoints.cols());
		
		// One keypoint fills one row whose channels are floats, so rows times channels covers the
		// whole matrix; 10 keypoints with 7 channels give 70 floats, or 280 bytes.
		float[] keypointsBuffer = new float[keyPoints.rows() * keyPoints.channels()];
		keyPoints.get(0, 0, keypointsBuffer);
		out.write(FloatArray2ByteArray(keypointsBuffer));

		// description
		out.writeInt(description.rows());
		out.writeInt(description.cols());
		out.writeInt(description.type());

		// total() times elemSize() is the byte count for any element type; for example, a 500x32
		// single-byte matrix gives 16000 bytes.
		byte[] descrsBuffer = new byte[(int) (description.total() * description.elemSize())];
		description.get(0, 0, descrsBuffer);
		out.write(descrsBuffer);
		out.flush();
	}

	private void readObject(ObjectInputStream ois) throws IOException,
			ClassNotFoundException {

		String id = (String) ois.readObject();
		String name = (String) ois.readObject();
		String path = (String) ois.readObject();

		imageCandidate = new ImageCandidate(id, name, path);
		
		// keypoints
		int rows = ois.readInt();
		ois.readInt(); // column count, not needed to rebuild the keypoints
		keyPoints = new MatOfKeyPoint();
		// alloc sizes the matrix to the keypoint layout, so channels() below matches the value
		// used when the data was written.
		keyPoints.alloc(rows);

		int bufferLength = keyPoints.rows() * keyPoints.channels() * 4;
		byte[] byteBuffer = new byte[bufferLength];
		// readFully either fills the whole buffer or throws, so a truncated stream fails here
		// instead of leaving keypoints partly filled.
		ois.readFully(byteBuffer, 0, byteBuffer.length);

		float[] keypointsBufferFloat = new float[bufferLength / 4];
		// The wrapped buffer is big-endian by default, the same order FloatArray2ByteArray wrote.
		ByteBuffer.wrap(byteBuffer).asFloatBuffer().get(keypointsBufferFloat);
		keyPoints.put(0, 0, keypointsBufferFloat);
		
		// descriptions 
		int drows = ois.readInt();
		int dcols = ois.readInt();
		int dtype = ois.readInt();
		// The same rows, columns and type rebuild the same layout, so the byte count below equals
		// what writeObject wrote.
		description = new Mat(drows, dcols, dtype);
		byte[] descrsBuffer = new byte[(int) (description.total() * description.elemSize())];
		ois.readFully(descrsBuffer, 0, descrsBuffer.length);

		description.put(0, 0, descrsBuffer);
	}

	public ImageCandidate getImageCandidate() {
		return imageCandidate;
	}

	public void setImageCandidate(ImageCandidate imageCandidate) {
		this.imageCandidate = imageCandidate;
	}
	
	
}
