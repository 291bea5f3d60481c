/*
 * Lets the user rate a finished service, write a note and attach up to five photos, then sends the
 * comment and uploads the photos. Tapping one of five image slots records the slot number in index
 * and offers camera or gallery. onActivityResult hands the chosen picture to showPhoto, which
 * shows it in that slot and stores the bitmap in map under the slot number. saveAction posts the
 * rating and note, and when the server answers with a comment id, receiveSuccess passes it to
 * savePic, which uploads every stored bitmap. The NetUtil tag tells the replies apart: Tag_2 for
 * the comment, Tag_1 for each picture.
 */
package com.teldara.chezhushenghuo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.teldara.chezhushenghuo.bean.Order;
import com.teldara.chezhushenghuo.bean.PaySuccessInfo;
import com.teldara.chezhushenghuo.bean.RepairComment;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.Common;
import com.teldara.chezhushenghuo.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONObject;

public class JSCommentActivity extends CheZhuShengHuoActivity implements
NetReceiveDelegate {

	private EditText noteEditText = null;
	private ImageView FirstImage = null;
	private ImageView SecondImage = null;
	private ImageView ThreeImage = null;
	private ImageView FourImage = null;
	private ImageView FiveImage = null;

	private RatingBar bar = null;
	/**
	 * Slot (1 to 5) of the image view tapped last; showPhoto and setPicToView read it when a
	 * picker result arrives, so it must be set before that result comes back.
	 */
	private int index = 0;
	// 照相
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	// 从相册中选择
	private static final int PHOTO_REQUEST_GALLERY = 2;
	// 截图
	private static final int PHOTO_REQUEST_CUT = 3;
	/**
	 * Camera target file, named once when the activity is constructed, so every photo taken on
	 * this screen is written to the same path and overwrites the one before.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());
	private String payId = "";
	/**
	 * Bitmaps waiting for upload, keyed by slot number; picking a new picture for a slot replaces
	 * the old one, so each slot sends at most one bitmap.
	 */
	Map<Integer, Bitmap> map = new HashMap<Integer, Bitmap>();

	/**
	 * Builds a name from the current local time with the quoted IMG prefix, following the pattern
	 * IMG_yyyyMMdd_HHmmss.jpg; it is called from the tempFile field initializer.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private PaySuccessInfo paySuccessInfo;
	private Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jscomment);
		paySuccessInfo = (PaySuccessInfo) getIntent().getSerializableExtra(
				"paysuccessinfo");
		order = (Order) getIntent().getSerializableExtra("order");
		payId = getIntent().getStringExtra("payId");
		initView();
	}

	private void initView() {
		noteEditText = (EditText) findViewById(R.id.edt_notes);
		bar = (RatingBar) findViewById(R.id.rb_rating_jssp);
		FirstImage = (ImageView) findViewById(R.id.btn_img01);
		SecondImage = (ImageView) findViewById(R.id.btn_img02);
		ThreeImage = (ImageView) findViewById(R.id.btn_img03);
		FourImage = (ImageView) findViewById(R.id.btn_img04);
		FiveImage = (ImageView) findViewById(R.id.btn_img05);

		FirstImage.setOnClickListener(clickListener);
		SecondImage.setOnClickListener(clickListener);
		ThreeImage.setOnClickListener(clickListener);
		FourImage.setOnClickListener(clickListener);
		FiveImage.setOnClickListener(clickListener);

	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// selectPhoto only shows the dialog and returns, so index is still set before the user
			// picks anything.
			switch (v.getId()) {
			case R.id.btn_img01:
				selectPhoto();
				index = 1;
				break;
			case R.id.btn_img02:
				selectPhoto();
				index = 2;
				break;
			case R.id.btn_img03:
				selectPhoto();
				index = 3;
				break;
			case R.id.btn_img04:
				selectPhoto();
				index = 4;
				break;
			case R.id.btn_img05:
				selectPhoto();
				index = 5;
				break;
			default:
				break;
			}
		}
	};

	public void selectPhoto() {
		new AlertDialog.Builder(this)
				.setTitle("晒服务照")
				.setItems(new String[] { "现在拍照", "从相册选择" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// which is the position in the item array: 0 is the camera, 1 is
								// the gallery.
								if (which == 0) {
									dialog.dismiss();
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// EXTRA_OUTPUT makes the camera write the full image to
									// tempFile, which is why the result handler reads that file
									// rather than the returned Intent.
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(tempFile));
									startActivityForResult(intent,
											PHOTO_REQUEST_TAKEPHOTO);
								} else if (which == 1) {
									dialog.dismiss();
									Intent intent = new Intent(
											Intent.ACTION_PICK, null);
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*");
									startActivityForResult(intent,
											PHOTO_REQUEST_GALLERY);
								}
							}
						}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:

			// The picture is read back from tempFile; passing its absolute path as picName makes
			// showPhoto skip the media query.
			if (resultCode == RESULT_OK) {
				showPhoto(Uri.fromFile(tempFile), tempFile.getAbsolutePath());
			}

			break;

		case PHOTO_REQUEST_GALLERY:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// An empty picName tells showPhoto to resolve the gallery's content Uri to a
					// file path.
					showPhoto(data.getData(), "");
				}
			}
			break;

		case PHOTO_REQUEST_CUT:

			// The crop result carries the bitmap itself in its extras under the key data.
			if (data != null) {
				setPicToView(data);
			}

			break;
		default:

			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks a crop activity for a 256×256 image returned inline through return-data; the result
	 * comes back under PHOTO_REQUEST_CUT.
	 */
	private void startPhotoZoom(Uri uri, int size) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		intent.putExtra("outputX", 256);
		intent.putExtra("outputY", 256);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private void showPhoto(Uri path, String picName) {
		String picturePath;
		// An empty picName means path is a media content Uri, whose DATA column gives the file
		// path on disk.
		if (picName.equals("")) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(path,
					filePathColumn, null, null, null);
			// 图库没有返回游标时不显示照片
			if (cursor == null) {
				return;
			}
			// Only the first row is read, since the Uri names a single image.
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnIndex);
			cursor.close();
		} else {
			picturePath = picName;
		}
		Bitmap bitmap = null;
		if (picturePath != null && !picturePath.equals("")) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so the sample size can be chosen without
			// allocating pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picturePath, opts);
			// Scales the decoded width toward 300 px: a 1200 px wide image gives 1200/300 = 4 and
			// is decoded at a quarter of its width and height, while anything narrower than 300
			// gives 0, which is raised to 1 (full size).
			opts.inSampleSize = (int) (opts.outWidth / 300.0f);
			if (opts.inSampleSize <= 0) {
				opts.inSampleSize = 1;
			}
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(picturePath, opts);
			// The same decoded bitmap is both shown and queued for upload.
			map.put(index, bitmap);

			switch (index) {
			case 1:
				FirstImage.setImageBitmap(bitmap);
				break;
			case 2:
				SecondImage.setImageBitmap(bitmap);
				break;
			case 3:
				ThreeImage.setImageBitmap(bitmap);
				break;
			case 4:
				FourImage.setImageBitmap(bitmap);
				break;
			case 5:
				FiveImage.setImageBitmap(bitmap);
				break;
			default:
				break;
			}
		}

	}

	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			// The upload copy is scaled to 150×150, while the slot shows the bitmap as it was
			// returned.
			Bitmap cropPhoto = Bitmap.createScaledBitmap(photo, 150, 150, true);
			map.put(index, cropPhoto);
			Drawable drawable = new BitmapDrawable(photo);

			switch (index) {
			case 1:
				FirstImage.setImageDrawable(drawable);
				break;
			case 2:
				SecondImage.setImageDrawable(drawable);
				break;
			case 3:
				ThreeImage.setImageDrawable(drawable);
				break;
			case 4:
				FourImage.setImageDrawable(drawable);
				break;
			case 5:
				FiveImage.setImageDrawable(drawable);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends each queued bitmap as its own multipart request with an image part, compressed as JPEG
	 * at quality 100 and tagged Tag_1. The counter in the file name counts uploads in map's
	 * iteration order, not slot numbers, and the timestamp makes repeated names differ.
	 */
	private void savePic(String commentId) {
		int index = 1;
		for (Bitmap bitmap : map.values()) {
			MultipartEntity reqEntity = new MultipartEntity();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] data = baos.toByteArray();
			String file = "upload_" + commentId + "_" + index + "_"
					+ System.currentTimeMillis() + ".jpg";
			System.out.println(file);

			reqEntity.addPart("image", new ByteArrayBody(data, file));

			NetUtil netUtil = new NetUtil(JSCommentActivity.this);
			netUtil.setDelegate(JSCommentActivity.this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_1);
			netUtil.uploadServPicture(reqEntity, commentId);
			index++;
		}
	}

	/**
	 * Posts the appointment id, the note text and the rating as a whole number (3.5 stars becomes
	 * 3 through the int cast); the Tag_2 reply carries the new comment id that the photo uploads
	 * need.
	 */
	private void getCommentId() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appointId", order.getAppointId());
		params.put("repairComment.commentNote", noteEditText.getText()
				.toString());
		params.put("repairComment.commentLevel", (int) bar.getRating() + "");
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_2);
		netUtil.saveRepairManComment(params);
	}

	public void saveAction(View view) {
		// Sends the comment and then closes the screen without waiting for the reply.
		getCommentId();
		finish();
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil req = (NetUtil) delegate;
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Tag_1 replies answer picture uploads; a ctFlag of "1" means the upload succeeded.
			if (req.tag == NetUtil.Net_Tag.Tag_1) {
				String ctFlag = jsonObject.getString("ctFlag");
				if (ctFlag.equals("1")) {
					System.out.println("====上传成功=====");
				} else {
					System.out.println("====上传失败=====");
				}
			} else if (req.tag == NetUtil.Net_Tag.Tag_2) {
				// For the comment reply, the thank-you toast appears only when the comment id is
				// non-empty, but the photo uploads start with that id either way.
				RepairComment repairComment = JsonUtil.json2Obj(jsonObject.getString("repairComment"),
						RepairComment.class);
				if(!repairComment.getCommentId().equals("")){
					Common.showToast(this, "评价成功，感谢评价");
				}
				savePic(repairComment.getCommentId());
				System.out.println("========="+repairComment.getCommentId());
			}
		} catch (Exception e) {
			// Any JSON parse error or missing key lands here and shows a parse-failure toast; the
			// progress HUD is dismissed on both paths.
			e.printStackTrace();
			Common.showToast(this, "服务端数据解析失败");
		}
		dismissProgressHUD();
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
	}
}
