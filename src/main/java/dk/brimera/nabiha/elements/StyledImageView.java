package dk.brimera.nabiha.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that can show an inverted image while it is pressed or selected, and its normal
 * image otherwise. Without the image references set it is a plain ImageView.
 */
public class StyledImageView extends ImageView {
	private int imageRef;
	private int selectedImageInverted;
	private int pressedImageInverted;
	private int shownRef;

	public StyledImageView(Context context) {
		super(context);
	}

	public StyledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageRef(int imageRef) {
		this.imageRef = imageRef;
		// The caller may have set the image itself, so the shown one is looked at again.
		shownRef = 0;
		updateImage();
	}

	public void setSelectedImageInverted(int selectedImageInverted) {
		this.selectedImageInverted = selectedImageInverted;
		updateImage();
	}

	public void setPressedImageInverted(int pressedImageInverted) {
		this.pressedImageInverted = pressedImageInverted;
		updateImage();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		updateImage();
	}

	private void updateImage() {
		if (imageRef == 0)
			return;
		int ref = imageRef;
		if (isPressed() && pressedImageInverted != 0)
			ref = pressedImageInverted;
		else if (isSelected() && selectedImageInverted != 0)
			ref = selectedImageInverted;
		if (ref != shownRef) {
			shownRef = ref;
			setImageResource(ref);
		}
	}
}
