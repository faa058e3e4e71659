package e3d.j3d.objects;

import com.sun.j3d.utils.image.TextureLoader;

import e3d.bezier.Needle;
import e3d.bezier.Position;
import e3d.euclidean.E3DVector;
import e3d.gui.icons.Icons;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;
import javax.media.j3d.Transform3D;
import javax.vecmath.Vector3d;

/**
 * wrapper for a Ruler, mainly containing a J3DRectangle
 * 
 */
public class J3DRuler extends J3DRectangle {
	
	/**
	 * parameters for the ruler
	 * 
	 */
	public static class Parameters extends J3DRectangle.Parameters {

		/**
		 * width of ruler's borders
		 */
		public double rulerBorders = 0.05;
		
		/**
		 * width of the ruler
		 */
		public double rulerWidth = 2.1;
		
		/**
		 * height of the ruler
		 */
		public double rulerHeight = 0.25;
		
		/**
		 * thickness of the ruler
		 */
		public double rulerThickness = 0.01;
		
		/**
		 * default image for the ruler
		 */
		public String rulerImage = "ruler.png";
		
		/**
		 * width of slider (relative to ruler's absolute coordinate system)
		 */
		public double sliderWidth = 0.1;
		
		/**
		 * height of slider (relative to ruler's absolute coordinate system)
		 */
		public double sliderHeight = 0.275;
		
		/**
		 * thickness of slider (relative to ruler's absolute coordinate system)
		 */
		public double sliderThickness = 0.02;
		
		/**
		 * default image for slider
		 */
		public String sliderImage = "rulerSlider.png";
		
		/**
		 * transparency for slider
		 */
		public float sliderTransparency = 0.25f;
		
		/**
		 * reset rate for the slider
		 */
		public double sliderResetRate = 0.25;
		
		/**
		 * threshold slider considers being "at 0"
		 */
		public double sliderThreshold = rulerWidth/1000.0;
		
	}
	
	/**
	 * slider for the ruler
	 */
	protected final J3DRectangle slider;
	
	/**
	 * timer for scheduling animations
	 */
	protected final Timer timer = new Timer(true);
	
	/**
	 * running task for resetting slider to origin
	 */
	protected TimerTask task = null;
	
	/**
	 * create ruler with specified size and image
	 * @param tangent
	 * @param parameters 
	 * @throws IOException 
	 */
	public J3DRuler(Needle tangent, Parameters parameters) throws IOException {
		// The ruler is built from its own width, height and thickness; the slider below is a
		// separate rectangle hung under the ruler's anchor.
		super(null, J3DRectangle.ROTATE_0_DEGREES, parameters.rulerWidth, parameters.rulerHeight, parameters.rulerThickness, tangent, true, parameters);
		
		//create texture for the ruler
		BufferedImage rulerImage = Icons.getAWTImage(parameters.rulerImage);
		TextureLoader rulerLoader = new TextureLoader(rulerImage);
		ImageComponent2D rulerImage2D = rulerLoader.getImage();
		Texture2D rulerTexture = new Texture2D(Texture.BASE_LEVEL, Texture.RGBA, rulerImage.getWidth(), rulerImage.getHeight());
		rulerTexture.setImage(0,rulerImage2D);
		rulerTexture.setEnable(true);
		 
		//use the fastest filter when zooming in on the ruler
		rulerTexture.setMagFilter(Texture.FASTEST);
		
		//the faces of the ruler are not used, so simply replicate this texture on every face
		setTexture1(rulerTexture);
		setTexture2(rulerTexture);
		
		//create slider
		Needle sliderTangent = new Needle(new Position(0,0,0),new E3DVector(0,0,-1));
		// The slider's tangent starts at the origin. Its point.x is then used as the slider's
		// offset from the ruler's inner left edge, not as a scene coordinate.
		slider = new J3DRectangle(null, J3DRectangle.ROTATE_0_DEGREES, parameters.sliderWidth, parameters.sliderHeight, parameters.sliderThickness, sliderTangent,false,parameters);
		
		//create texture for the slider
		BufferedImage sliderImage = Icons.getAWTImage(parameters.sliderImage);
		TextureLoader sliderLoader = new TextureLoader(sliderImage);
		ImageComponent2D sliderImage2D = sliderLoader.getImage();
		Texture2D sliderTexture = new Texture2D(Texture.BASE_LEVEL, Texture.RGBA, sliderImage.getWidth(), sliderImage.getHeight());
		sliderTexture.setImage(0,sliderImage2D);
		sliderTexture.setEnable(true);
		 
		//use the fastest filter when zooming in on the slider
		sliderTexture.setMagFilter(Texture.FASTEST);
		
		//the faces of the slider are not used, so simply replicate this texture on every face
		slider.setTexture1(sliderTexture);
		slider.setTexture2(sliderTexture);
		
		//set transparency of slider
		slider.setTransparency(parameters.sliderTransparency);
		
		//add slider to scene graph
		getAnchor().addChild(slider);
	}

	@Override
	public J3DRuler.Parameters getParameters(){
		return (J3DRuler.Parameters)parameters;
	}
	
	/**
	 * set slider at the indicated position
	 * will cancel running reset transformations
	 * the position is clamped to the ruler (without its borders)
	 * @param x
	 */
	public synchronized void setSliderPosition(double x){
		//cancel any previous reset transformations
		if(task!=null){
			// Without this, a running reset task would pull the slider back on its next tick and
			// overwrite the position set here.
			task.cancel();
			task = null;
		}
		
		//clamp value so it isn't out-of-range
		double w = getParameters().rulerWidth-2*getParameters().rulerBorders;
		// With the defaults, w = 2.1 - 2*0.05 = 2.0. So 2.5 becomes 2.0 and -0.3 becomes 0.
		x = Math.max(0, Math.min(w, x));
		
		//update transformation
		slider.getTangent().point.x = x;
		updateSliderPosition();
	}
	
	/**
	 * restart timer for slider to reset slider to origin
	 */
	public synchronized void resetSliderPosition(){
		//cancel any previous reset transformations and restart timer
		if(task!=null){
			task.cancel();
		}
		task = new TimerTask(){
			@Override
			public void run() {
					
				synchronized(J3DRuler.this){
					if(task!=this){
						return;
					}
					//change transformation
					slider.getTangent().point.x *= getParameters().sliderResetRate;
					updateSliderPosition();
					
					//cancel when back at initial position
					if(slider.getTangent().point.x<getParameters().sliderThreshold){
						cancel();
					}
				}
				
			}
			
		};
		// The first tick runs at once, then every 16 ms on the timer's own thread, not the
		// caller's.
		timer.schedule(task,0,16);
	}
	
	/**
	 * update the slider's position according to it's tangent (and the ruler's dimensions)
	 */
	private void updateSliderPosition(){
		
		//compute new translation
		double w = getParameters().rulerWidth;
		double x = getParameters().rulerBorders;
		
		E3DVector point = slider.getTangent().point;
		Transform3D transformation = new Transform3D();
		slider.getAnchor().getTransform(transformation);
		// The ruler is centred on 0, so its outer left edge is at -w/2. With the defaults, offset
		// 0 maps to -1.0 and offset 2.0 maps to 1.0. Only the translation is replaced; the rest of
		// the anchor's transform is kept.
		transformation.setTranslation(new Vector3d(point.x-w/2.0+x,0,0));
		
		//set transformation
		slider.getAnchor().setTransform(transformation);
		
	}
	
	/**
	 * This hides the superclass's static method. It returns a J3DRuler.Parameters typed as the
	 * rectangle's parameters.
	 */
	public static J3DRectangle.Parameters getDefaultParameters() {
	    return createDefaultParameters();
	}
	
	/**
	 * create a new set of default parameters for this ruler
	 * @return
	 */
	public static Parameters createDefaultParameters() {
		return new Parameters();
	}

}
