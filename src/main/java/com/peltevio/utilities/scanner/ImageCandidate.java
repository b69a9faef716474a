package com.peltevio.utilities.scanner;

/**
 * An image the matcher can recognise. The id is the key of the matcher's repository and must
 * parse as an int, since the candidates are ordered numerically.
 */
public class ImageCandidate {

	private String id;
	private String name;
	private String path;

	public ImageCandidate(String id, String name, String path) {
		this.id = id;
		this.name = name;
		this.path = path;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the image file read when the candidate is indexed
	 */
	public String getPath() {
		return path;
	}
}
