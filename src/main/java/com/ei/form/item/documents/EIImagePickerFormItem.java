/*
 * Abstract form field that lets the user attach one image, taken with a camera app or picked from
 * the gallery, and submits it either as a Base64 string or as a JPEG file part. The pick button
 * may first ask for the camera permission through an event bus, then opens a chooser whose result
 * comes back through the form fragment to onActivityResult. Each image picked or set from Base64
 * is downscaled to roughly A4 at 150 DPI, rotated by its EXIF orientation where that can be read,
 * and rewritten as a new JPEG in the app's scans folder. The field's value is selectedImageUri:
 * null means empty, saveValue and setValueFrom keep it as a string, and the delete button removes
 * the file and resets the buttons. Subclasses supply the button labels and may react to a refused
 * or cancelled permission.
 */
package com.ei.form.item.documents;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.templates.EIFormFragmentTemplate;
import com.ei.controls.permissions.EIPermission;
import com.ei.controls.permissions.EIPermissionResult;
import com.ei.controls.permissions.EIPermissionUtils;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EIRequestActivityForResultInterface;
import com.ei.utils.FileUtils;
import com.ei.webservice.RequestParameter;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;

/**
 * Implements the activity-result callback so the form fragment can hand the chooser result back to
 * this item; subclasses must provide getAddText and getModifyText.
 */
public abstract class EIImagePickerFormItem extends EIGenericFormItem implements EIRequestActivityForResultInterface
{
	/**
	 * Folder under the app's internal files directory where every new image file is created; the
	 * Uri overload of changeOrientation also looks here for EXIF data.
	 */
	public static final String    SCANS_PATH                = "scans/";

	/**
	 * Paper size used as the downscale target: at TARGET_DPI these give 8.27 × 150 = 1240.5 and
	 * 11.69 × 150 = 1753.5 pixels.
	 */
	private static final float    A4_HEIGHT_INCHES          = 11.69f;
	private static final float    A4_WIDTH_INCHES           = 8.27f;
	/**
	 * Request code the chooser is started with; onActivityResult stores a picked image only when
	 * this code comes back with RESULT_OK.
	 */
	private static final int      IMAGE_PICKER_REQUEST_CODE = 7856;
	/**
	 * Used as the request code of the camera permission check in the pick button's handler.
	 */
	private static final int      OPEN_CAMERA_INTENT        = 7857;
	/**
	 * JPEG quality on Bitmap.compress's 0 to 100 scale.
	 */
	private static final int      JPEG_COMPRESSION          = 75;
	private static final int      TARGET_DPI                = 150;
	/**
	 * Content type of the file part built by toRequestParameter.
	 */
	private static final MediaType CONTENT_TYPE             = MediaType.parse("image/jpeg");

	private Button                                 pickImageButton;
	private Button                                 deleteImageButton;
	private ImageView                              resultImageView;
	/**
	 * Current value of the field; null means empty, and isEmpty, getObject, toRequestParameter and
	 * deleteResult all key off it.
	 */
	private Uri                                    selectedImageUri;
	/**
	 * Camera target created by openImageIntent and kept until the result arrives, so
	 * onActivityResult can both revoke the grants on it and adopt it as the selection.
	 */
	private Uri                                    outputFileUri;
	private EIFormFragmentTemplate                 formFragment;
	private EIImagePickerListener                  listener;
	/**
	 * Bus the item is registered on while a permission answer is pending; the flag below lets
	 * close unregister only while that registration is still open.
	 */
	private EventBus                               permissionBus;
	private boolean                                isRegisterToPermissionBus = false;

	public EIImagePickerFormItem(View layout, EIFormFragmentTemplate formFragment, EIImagePickerListener listener)
	{
		super(layout);
		this.formFragment = formFragment;
		this.listener = listener;

		// Each view is optional: a missing or wrongly typed view leaves its field null, and every
		// later use of these fields checks for that.
		View temp = layout.findViewById(R.id.pick_image_BT);
		if (temp != null && temp instanceof Button)
		{
			pickImageButton = (Button) temp;

			pickImageButton.setText(getAddText());
			pickImageButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The item subscribes before asking, so it is already on the bus when the
					// activity posts the answer that onEventMainThread handles.
					if (needToCheckPermission())
					{
						EIActivity activity = EIApplication.getApplication().getCurrentActivity();
						permissionBus = getPermissionBus();
						permissionBus.register(EIImagePickerFormItem.this);
						isRegisterToPermissionBus = true;
						activity.actionCheckPermission(OPEN_CAMERA_INTENT, getCameraPermission(), permissionBus);
					} else
					{
						openImageIntent();
					}
				}
			});
		}

		temp = layout.findViewById(R.id.delete_image_BT);
		if (temp != null && temp instanceof Button)
		{
			deleteImageButton = (Button) temp;

			// Hidden until an image is picked; onActivityResult shows it and deleteResult hides it
			// again.
			deleteImageButton.setVisibility(View.GONE);
			temp.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					deleteResult();
				}
			});
		}

		temp = layout.findViewById(R.id.pick_image_IV);
		if (temp != null && temp instanceof ImageView)
			resultImageView = (ImageView) temp;
	}

	/**
	 * Return true only if need to request the camera permission
	 *
	 * @return true if need to check permission
	 */
	private boolean needToCheckPermission()
	{
		// Below API 23 no runtime camera check is made and the picker opens directly.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& EIPermissionUtils.hasPermissionInManifest(EIApplication.getResourcesContext(), Manifest.permission.CAMERA);
	}

	@Override
	public Object getObject()
	{
		byte[] imageToUpload = getBinaryImage();
		// Base64.DEFAULT wraps its output, so the string holds line breaks every 76 characters.
		return imageToUpload == null ? null : Base64.encodeToString(imageToUpload, Base64.DEFAULT);
	}

	@Override
	public void setValueFrom(EIGenericFormItem sameItem)
	{
		// The sameItem argument is not read; the value comes from this item's own raw restore
		// value, the URI string written by saveValue. The image is shown, but it is not
		// recompressed and the buttons keep their initial text and visibility.
		Serializable restoreValue = getRawRestoreValue();

		if (restoreValue != null)
		{
			selectedImageUri = Uri.parse(restoreValue.toString());
			if (resultImageView != null)
			{
				//set selected image
				resultImageView.setImageURI(selectedImageUri);
			}
		}
	}

	@Override
	public void saveValue()
	{
		// An empty field writes nothing, so a previously saved value stays in place.
		if (selectedImageUri != null)
			setRawRestoreValue(selectedImageUri.toString());
	}

	@Override
	public boolean isEmpty()
	{
		return selectedImageUri == null;
	}

	@Override
	public Object getValue()
	{
		return getObject();
	}

	@Override
	public RequestParameter toRequestParameter(String name)
	{
		// Without an image there is no file part to send, only an empty value.
		byte[] image = getBinaryImage();
		// The file part is named after the URI's last path segment and always sent as image/jpeg.
		return image == null ? super.toRequestParameter(name) : new RequestParameter(name, CONTENT_TYPE, image, getImageName());
	}

	@StringRes
	public abstract int getAddText();

	@StringRes
	public abstract int getModifyText();

	private void notifyErrorToListener(Exception e)
	{
		if (listener != null)
			listener.onCaptureError(e);
	}

	@Nullable
	private byte[] getBinaryImage()
	{
		// Returns null when nothing is selected or when any read fails, a failed read being reported
		// to the listener. The whole image is held in memory.
		byte[] imageBinary = null;

		if (selectedImageUri != null)
		{
			InputStream inputStream = null;
			ByteArrayOutputStream outputStream = null;
			try
			{
				inputStream = EIApplication.getResourcesContext().getContentResolver().openInputStream(selectedImageUri);
				// Copies in 8 KB chunks until read returns -1 at the end of the stream.
				byte[] buffer = new byte[8192];
				int bytesRead;
				outputStream = new ByteArrayOutputStream();

				while ((bytesRead = inputStream.read(buffer)) != -1)
				{
					outputStream.write(buffer, 0, bytesRead);
				}

				imageBinary = outputStream.toByteArray();
			} catch (Exception e)
			{
				notifyErrorToListener(e);
			} finally
			{
				if (inputStream != null)
				{
					try
					{
						inputStream.close();
					} catch (IOException ignored)
					{
					}
				}
				if (outputStream != null)
				{
					try
					{
						outputStream.close();
					} catch (IOException ignored)
					{
					}
				}
			}
		}
		return imageBinary;
	}

	public String getImageName()
	{
		return selectedImageUri != null ? selectedImageUri.getLastPathSegment() : null;
	}

	public void setBase64Image(String base64EncodedImage)
	{
		// Decoding happens before the try, so a malformed string throws to the caller instead of
		// reaching the listener.
		byte[] imageRaw = Base64.decode(base64EncodedImage, Base64.DEFAULT);
		FileOutputStream outputStream = null;
		try
		{
			// The raw bytes go to a fresh scans file exposed through a FileProvider URI whose
			// authority is the package name, then processSelectedUri compresses them into a second
			// file. The buttons are not updated here.
			File imageFile = getNewImageFile();
			outputStream = new FileOutputStream(imageFile);
			outputStream.write(imageRaw);
			outputStream.flush();
			outputStream.close();

			//update data source
			Context context = EIApplication.getResourcesContext();
			selectedImageUri = FileProvider.getUriForFile(context, context.getPackageName(), imageFile);
			processSelectedUri();
		} catch (Exception e)
		{
			notifyErrorToListener(e);
		} finally
		{
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				} catch (IOException ignored)
				{

				}
			}
		}
	}

	private File getNewImageFile()
	{
		File storageDir = new File(EIApplication.getResourcesContext().getFilesDir(), SCANS_PATH);
		// The result of mkdirs is ignored, and the file itself is not created here; the random
		// UUID name keeps each call's file distinct.
		storageDir.mkdirs();
		String filename = UUID.randomUUID().toString();
		return new File(storageDir, filename + ".jpg");
	}

	public void onEventMainThread(EIPermissionResult permissionResult)
	{
		// The answer is removed as a sticky event so it is not delivered again, and the item
		// unregisters before acting on it.
		permissionBus.removeStickyEvent(permissionResult);
		isRegisterToPermissionBus = false;
		permissionBus.unregister(this);

		switch (permissionResult.result)
		{
			// GRANTED and PARTLY both open the picker. Any other value does nothing.
			case EIPermissionResult.GRANTED:
			case EIPermissionResult.PARTLY:
				openImageIntent();
				break;
			case EIPermissionResult.REFUSED:
				onPermissionFailed();
				break;
			case EIPermissionResult.CANCELLED:
				onPermissionCanceled();
				break;
		}
	}

	/**
	 * Overridable so a subclass can supply another bus; the same instance is used for registering,
	 * for the permission request and for unregistering.
	 */
	protected EventBus getPermissionBus()
	{
		return EventBus.getDefault();
	}

	protected void onPermissionFailed()
	{
	}

	protected void onPermissionCanceled()
	{
	}

	/**
	 * Create a chooser offering the gallery and the camera apps and launch it
	 */
	private void openImageIntent()
	{
		//image file to put result in
		Context context = EIApplication.getResourcesContext();
		// A new target file is chosen on every open, so each capture lands in its own file.
		outputFileUri = FileProvider.getUriForFile(context, context.getPackageName(), getNewImageFile());

		final List<Intent> cameraIntents = new ArrayList<>();
		final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = EIApplication.getApplication().getPackageManager();
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		// Each camera app gets its own explicit intent writing to the same target URI, plus a read
		// and write grant on it so the app can open the FileProvider URI; onActivityResult revokes
		// these grants.
		for (ResolveInfo res : listCam)
		{
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			cameraIntents.add(intent);

			context.grantUriPermission(packageName, outputFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		//gallery intent
		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		//putting all intents into a chooser
		//FIXME put string inside xml
		Intent chooserIntent = Intent.createChooser(galleryIntent, null);
		// The gallery picker is the chooser's main intent and the camera intents are added as
		// extra initial entries, so both appear in one list.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

		//start activity here, result will be send to the OnActivityResult of the form fragment.
		formFragment.requestStartActivityForResult(chooserIntent, IMAGE_PICKER_REQUEST_CODE, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Grants are revoked first, whatever the result code.
		EIApplication.getResourcesContext().revokeUriPermission(outputFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

		switch (resultCode)
		{
			case Activity.RESULT_OK:
				if (requestCode == IMAGE_PICKER_REQUEST_CODE)
				{
					// Camera apps write into outputFileUri and return either no data or a capture
					// action, while a gallery pick returns the chosen content URI in getData.
					// Example: an intent with a null action and a content URI counts as a gallery
					// pick, and one with a null action and no URI counts as a camera capture.
					boolean isCamera;
					if (data == null)
					{
						//no data present means it is taken from camera as result is saved in a file
						isCamera = true;
					} else
					{
						final String action = data.getAction();
						if (action == null)
						{
							isCamera = data.getData() == null;
						} else
						{
							isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
						}
					}
					if (isCamera)
					{
						selectedImageUri = outputFileUri;
					} else
					{
						selectedImageUri = data.getData();
					}

					if (pickImageButton != null)
					{
						pickImageButton.setText(getModifyText());
					}
					if (deleteImageButton != null)
					{
						deleteImageButton.setVisibility(View.VISIBLE);
					}
					processSelectedUri();
				}
				break;
			// Any result other than RESULT_OK, including a user cancel, reaches the listener as an
			// error; a RESULT_OK with another request code changes nothing.
			default:
				//error while picking image
				notifyErrorToListener(new Exception("No result from activity"));
				break;
		}
	}

	/**
	 * Manage selected URI, reducing image size to display and setting image view URI.
	 */
	private void processSelectedUri()
	{
		try
		{
			// The selection is replaced by the compressed copy; when compression fails that method
			// returns null, so the field becomes empty.
			selectedImageUri = compressBitmapAndUpdateUri(selectedImageUri);
			if (resultImageView != null)
			{
				//clear previous image
				resultImageView.setImageResource(R.drawable.transparent);

				//set selected image
				resultImageView.setImageURI(selectedImageUri);
			}
		} catch (IOException e)
		{
			notifyErrorToListener(e);
		}
	}

	/**
	 * Compress the bitmap found in the given URI and replace the URI
	 *
	 * @param selectedImageUri the image to compress
	 * @return the URI of the compressed copy
	 */
	private Uri compressBitmapAndUpdateUri(Uri selectedImageUri) throws IOException
	{
		Context context = EIApplication.getResourcesContext();
		ContentResolver contentResolver = context.getContentResolver();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight without allocating pixels; the stream
		// is then closed and reopened for the real decode because the first read consumed it.
		options.inJustDecodeBounds = true;
		Uri resultUri = null;
		FileOutputStream fileOutputStream = null;

		try
		{
			InputStream boundsStream = contentResolver.openInputStream(selectedImageUri);
			BitmapFactory.decodeStream(boundsStream, null, options);
			boundsStream.close();

			float minSdPaper;  //min size for short size
			float maxSdPaper;  //max size for long size
			// Portrait images are measured against the A4 portrait box, 1240.5 wide by 1753.5
			// high; square and landscape ones against 1753.5 wide by 1240.5 high.
			if (options.outWidth < options.outHeight)
			{
				minSdPaper = A4_WIDTH_INCHES * TARGET_DPI;
				maxSdPaper = A4_HEIGHT_INCHES * TARGET_DPI;
			} else
			{
				minSdPaper = A4_HEIGHT_INCHES * TARGET_DPI;
				maxSdPaper = A4_WIDTH_INCHES * TARGET_DPI;
			}


			// Example: a 3000 × 4000 portrait photo gives round(4000 / 1753.5) = 2 and round(3000
			// / 1240.5) = 2, so it is decoded at sample size 2, about 1500 × 2000 pixels. An image
			// within the box keeps size 1.
			int inSampleSize = 1;
			// Calculate inSampleSize
			if (options.outWidth > minSdPaper || options.outHeight > maxSdPaper)
			{
				// Calculate ratios of height and width to requested height and width
				final int heightRatio = Math.round((float) options.outHeight / maxSdPaper);
				final int widthRatio = Math.round((float) options.outWidth / minSdPaper);

				// Choose the largest ratio as inSampleSize value, so that both
				// dimensions are brought down to about the requested size.
				inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
			}
			// BitmapFactory uses only powers of two here and rounds any other value down, so a
			// ratio of 3 decodes like 2.
			options.inSampleSize = inSampleSize;
			options.inJustDecodeBounds = false;
			InputStream bitmapStream = contentResolver.openInputStream(selectedImageUri);
			Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream, null, options);
			bitmapStream.close();
			// Rotation runs after downscaling, so it works on the smaller bitmap.
			bitmap = changeOrientation(bitmap, selectedImageUri);   //rotate bitmap if it has an orientation

			File imageFile = getNewImageFile();
			// The result is a plain file URI, not a FileProvider URI, pointing at another new
			// scans file; the source image is not deleted.
			resultUri = Uri.fromFile(imageFile);
			fileOutputStream = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_COMPRESSION, fileOutputStream);
			// Recycled right after compress since the pixels are no longer needed once written.
			bitmap.recycle();
		} catch (Exception e)
		{
			// A failure is reported to the listener and resultUri stays null, which is what the
			// caller then stores.
			notifyErrorToListener(e);
		} finally
		{
			if (fileOutputStream != null)
			{
				try
				{
					fileOutputStream.close();
				} catch (IOException ignored)
				{
				}
			}
		}
		return resultUri;
	}

	private Bitmap changeOrientation(Bitmap bitmap, String selectedImagePath) throws IOException
	{
		ExifInterface exif = new ExifInterface(selectedImagePath);
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		switch (orientation)
		{
			case ExifInterface.ORIENTATION_ROTATE_90:
				bitmap = rotateBitmap(bitmap, 90);
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				bitmap = rotateBitmap(bitmap, 180);
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				bitmap = rotateBitmap(bitmap, 270);
				break;
		}
		return bitmap;
	}

	private Bitmap changeOrientation(Bitmap bitmap, Uri uri) throws IOException
	{
		// EXIF is read from the scans folder by the URI's last path segment (camera captures and
		// decoded values). An image from elsewhere, such as the gallery, is kept as it is.
		File scan = new File(EIApplication.getResourcesContext().getFilesDir(), SCANS_PATH + uri.getLastPathSegment());
		if (!scan.isFile())
		{
			return bitmap;
		}
		ExifInterface exif = new ExifInterface(scan.getPath());
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		switch (orientation)
		{
			case ExifInterface.ORIENTATION_ROTATE_90:
				bitmap = rotateBitmap(bitmap, 90);
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				bitmap = rotateBitmap(bitmap, 180);
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				bitmap = rotateBitmap(bitmap, 270);
				break;
		}
		return bitmap;
	}

	private Bitmap rotateBitmap(Bitmap source, int angle) throws IOException
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		//create a rotated bitmap
		Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		//if a new bitmap was created
		if (rotatedBitmap != source)
		{
			//recycle the previous bitmap
			source.recycle();
		}
		return rotatedBitmap;
	}

	/**
	 * Delete actual result
	 */
	private void deleteResult()
	{
		if (selectedImageUri != null)
		{
			//delete file
			File fileToDelete = new File(FileUtils.getPath(EIApplication.getResourcesContext(), selectedImageUri));
			// Removes the file at the path FileUtils resolves for the URI, ignoring delete's
			// boolean result; the steps after it return the field and its views to the look the
			// constructor gave them.
			fileToDelete.delete();
			selectedImageUri = null;
			// Clearing the restore value as well keeps a later setValueFrom from bringing the
			// deleted image back.
			setRawRestoreValue(null);

			//clear preview
			if (resultImageView != null)
				resultImageView.setImageResource(R.drawable.transparent);

			//update button display
			if (pickImageButton != null)
				pickImageButton.setText(getAddText());

			//update delete button visibility
			if (deleteImageButton != null)
				deleteImageButton.setVisibility(View.GONE);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	protected ArrayList<EIPermission> getCameraPermission()
	{
		// A single mandatory camera permission in the camera group, keyed by the concrete
		// subclass's canonical name.
		ArrayList<EIPermission> permissionList = new ArrayList<>(1);
		ArrayList<String> perm = new ArrayList<>(1);
		perm.add(android.Manifest.permission.CAMERA);
		permissionList.add(new EIPermission(getClass().getCanonicalName(), EIPermission.MANDATORY, EIPermission.IMPLICIT, Manifest.permission_group.CAMERA, perm, null));
		return permissionList;
	}

	/**
	 * Also called from finalize; it unregisters only while a permission answer is still pending,
	 * since onEventMainThread unregisters the item itself once the answer arrives.
	 */
	protected void close()
	{
		//unregister permission bus
		if (isRegisterToPermissionBus && permissionBus != null)
		{
			permissionBus.unregister(this);
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		close();
		super.finalize();
	}

	/**
	 * Receives every error the item reports: failed reads and writes, failed compression, and
	 * results other than RESULT_OK.
	 */
	public interface EIImagePickerListener
	{
		void onCaptureError(Exception e);
	}
}
