/*
 * Shows one panorama image as a 360-degree view for a stereo headset by wrapping it around the
 * inside of a large sphere with the camera at its centre. The file path comes from the constructor
 * or setPanoFile and is read only when the library calls initScene, so setPanoFile affects a scene
 * only if it is called before that.
 */
package com.peltevio.cardboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.rajawali3d.cardboard.RajawaliCardboardRenderer;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Sphere;

public class MyRenderer extends RajawaliCardboardRenderer {
	private Bitmap bPanorama;
	private Bitmap resizedPanorama;
	/**
	 * Width cap in pixels. A wider image is scaled to this width and half of it in height, so an
	 * 8000x4000 image becomes 4096x2048.
	 */
	private int maxImageWidth = 4096;
	private String panoFile;

	public MyRenderer(Context context,String panoFile) {
		super(context);
		this.panoFile = panoFile;
	}		

	
	static Sphere createPhotoSphereWithTexture(ATexture texture) {
		Material material = new Material();
		// Colour 0 gives the material a zero base colour, so the texture supplies what is shown.
		material.setColor(0);
		try {
			material.addTexture(texture);
		} catch (ATexture.TextureException e) {
			throw new RuntimeException(e);
		}
		int latitudeDensity = 64;
		int longitudeDensity = 32;
		// Radius 50 with the camera at the origin puts the whole image around the viewer.
		Sphere sphere = new Sphere(50f, latitudeDensity, longitudeDensity);		
		// mirror horizontally so the texture is seen from inside the sphere
		sphere.setScaleX(-1f);
		sphere.setMaterial(material);
		return sphere;
	}
	

	public void setPanoFile(String filename){
		this.panoFile = filename;
	}
	
	@Override
	protected void initScene() {
		
		bPanorama = BitmapFactory.decodeFile(panoFile);
		// An unreadable or missing file leaves the scene empty.
		if (bPanorama == null) {
			return;
		}
		
		Texture txt;
		if (bPanorama.getWidth()>maxImageWidth){
			txt= new Texture("photo",Bitmap.createScaledBitmap(bPanorama,maxImageWidth,maxImageWidth/2,false));		
		}else{
			txt= new Texture("photo",bPanorama);						
		}

		Sphere sphere = createPhotoSphereWithTexture(txt);
		getCurrentScene().addChild(sphere);
		getCurrentCamera().setPosition(Vector3.ZERO);
		getCurrentCamera().setFieldOfView(75);
		
		
	}
}
