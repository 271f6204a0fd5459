/*
 * Lets the user take a photo with the camera or pick one from the gallery, shrinks it so its
 * longer side is at most 1024 pixels, and shows it stretched to the image view, rotated in
 * 90-degree steps. On save, the view's rendered image is written as a JPEG to external storage and
 * posted to a server as multipart form data on a background thread. The intent extras read in
 * onCreate build the upload URL and are passed on afterwards. getImg is the bitmap that rotate
 * redraws from, and currentAngle accumulates the rotation. When the thread finishes it posts back
 * to the UI thread to close the progress dialog and either show a failure toast or open Wowplan
 * with the saved file name.
 */
package nearby.co.kr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ImageUpload extends Activity implements View.OnClickListener {
	ImageView imgView;
	ImageView nav1Img,nav2Img,nav3Img,nav4Img,nav5Img;
	Button btnSave, btnRotate, btnCencel, btnPicture;

	/**
	 * Source bitmap for rotate: first the placeholder, then each picked photo after resizing, and
	 * after a save the view's drawing cache.
	 */
	Bitmap getImg;

	Drawable background;
	Drawable backgroundOn;

	Drawable daNav1;
	Drawable daNav1On;
	Drawable daNav2;
	Drawable daNav2On;
	Drawable daNav3;
	Drawable daNav3On;
	Drawable daNav4;
	Drawable daNav4On;
	Drawable daNav5;
	Drawable daNav5On;

	ProgressBar bar;
	/**
	 * Written on the upload thread and read inside a Runnable posted to the progress bar.
	 */
	int nProgress;

	public MyProgressDialog progressDialog;

	/**
	 * These three upload fields are used only on the thread started by HttpFileUpload.
	 */
	private FileInputStream mFileInputStream = null;
	private URL connectUrl = null;
	private String fileUrl = "";
	DataOutputStream dos;

	Resources r;

	/**
	 * Multipart delimiters: each part opens with "--" + boundary + CRLF, and the body closes with
	 * "--" + boundary + "--" + CRLF; the same boundary goes into the Content-Type header.
	 */
	String lineEnd = "\r\n";
	String twoHyphens = "--";
	String boundary = "*****";

	boolean isSelected = false; // 이미지 선택했는지 체크 변수

	/**
	 * return_address, insert_address and param1 come from intent extras; filename is set on save
	 * and sent to Wowplan after upload.
	 */
	String return_address = "";
	String insert_address = "";
	String param1 = "";
	String filename = "";

	/**
	 * Dialog id shared by showDialog, onCreateDialog and removeDialog.
	 */
	final int DEFAULT_PROGRESS_BAR = 1;
	/**
	 * Degrees that each rotate call adds: 90 from the rotate button, 0 after a new photo so it is
	 * redrawn at the current angle.
	 */
	int ROTATE_VALUE = 0;
	private int currentAngle = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_upload);

		Intent intent = getIntent();
		// All three extras must be present, since calling toString on a missing (null) extra
		// throws.
		this.return_address = intent.getExtras().getString("return_address").toString();
		this.insert_address = intent.getExtras().getString("insert_address").toString();
		this.param1 = intent.getExtras().getString("param1").toString();

		this.imgView = (ImageView) findViewById(R.id.imgView);
		this.btnSave = (Button) findViewById(R.id.btnSave);
		this.btnRotate = (Button) findViewById(R.id.btnRotate);
		this.btnCencel = (Button) findViewById(R.id.btnCencel);
		this.btnPicture = (Button) findViewById(R.id.btnPicture);
		this.bar = (ProgressBar) findViewById(R.id.progressBar);

		this.r = this.getResources();
		this.daNav1 = this.r.getDrawable(R.drawable.btn_nav00__);
		this.daNav2 = this.r.getDrawable(R.drawable.btn_nav01__);
		this.daNav3 = this.r.getDrawable(R.drawable.btn_nav02__);
		this.daNav4 = this.r.getDrawable(R.drawable.btn_nav03__);
		this.daNav5 = this.r.getDrawable(R.drawable.btn_nav04__);

		this.daNav1On = this.r.getDrawable(R.drawable.btn_nav00__on);
		this.daNav2On = this.r.getDrawable(R.drawable.btn_nav01__on);
		this.daNav3On = this.r.getDrawable(R.drawable.btn_nav02__on);
		this.daNav4On = this.r.getDrawable(R.drawable.btn_nav03__on);
		this.daNav5On = this.r.getDrawable(R.drawable.btn_nav04__on);

		this.background = this.r.getDrawable(R.drawable.tilebg);
		this.backgroundOn = this.r.getDrawable(R.drawable.tilebg_on);

		this.nav1Img = (ImageView)findViewById(R.id.nav1Img);
		this.nav2Img = (ImageView)findViewById(R.id.nav2Img);
		this.nav3Img = (ImageView)findViewById(R.id.nav3Img);
		this.nav4Img = (ImageView)findViewById(R.id.nav4Img);
		this.nav5Img = (ImageView)findViewById(R.id.nav5Img);

		// Placeholder picture shown until the user picks a photo; rotate and save also work on it.
		getImg = BitmapFactory.decodeResource(getResources(),
				R.drawable.picture);
		this.imgView.setImageBitmap(getImg);

		// Each of the five navigation images opens Wowplan with currentPage set to 1 through 5.
		this.nav1Img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent( ImageUpload.this, Wowplan.class );
				intent.putExtra("currentPage", 1);
				startActivity( intent );
			}
		});this.nav2Img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent( ImageUpload.this, Wowplan.class );
				intent.putExtra("currentPage", 2);
				startActivity( intent );
			}
		});this.nav3Img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent( ImageUpload.this, Wowplan.class );
				intent.putExtra("currentPage", 3);
				startActivity( intent );
			}
		});this.nav4Img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent( ImageUpload.this, Wowplan.class );
				intent.putExtra("currentPage", 4);
				startActivity( intent );
			}
		});this.nav5Img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent( ImageUpload.this, Wowplan.class );
				intent.putExtra("currentPage", 5);
				startActivity( intent );
			}
		});
		
		this.btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The progress dialog stays open until the upload thread's posted Runnable removes
				// it.
				showDialog(DEFAULT_PROGRESS_BAR);
				bar.setVisibility(View.VISIBLE);

				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMHHmmssSSS");

				// The name is built from the current time with the pattern above plus ".jpg"; the
				// same name is later passed to Wowplan as file_name.
				filename = formatter.format(calendar.getTime())
						+ ".jpg";
				String SDCARD_PATH = Environment.getExternalStorageDirectory()
						.getAbsoluteFile().toString();

				fileUrl = SDCARD_PATH + "/" + filename;


				File copyFile = new File(SDCARD_PATH + "/" + filename);
				OutputStream out = null;

				// Saves what the view shows, meaning the rotated and stretched bitmap, and makes
				// that the new getImg, so later rotations start from it.
				imgView.buildDrawingCache();
				getImg = imgView.getDrawingCache();

				try {
					copyFile.createNewFile();
					out = new FileOutputStream(copyFile);

					// JPEG quality 75; if compress returns false, the failure is only logged and
					// the upload below still runs.
					if (getImg.compress(Bitmap.CompressFormat.JPEG, 75, out)) {
						out.flush();
						out.close();
						Log.w("-->", "jpegsave-ok");
					} else {
						Log.w("-->", "jpegsave-false");
					}
					isSelected = true;
					// Returns at once, because the network work runs on a separate thread.
					DoFileUpload(fileUrl);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						// On success out is already closed; closing a FileOutputStream a second
						// time has no effect.
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});

		this.btnRotate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ROTATE_VALUE = 90;//회전 각도넣기
				// Each press adds another 90 degrees to the angle.
				rotate();
			}
		});

		this.btnCencel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		this.btnPicture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogSelectOption();
			}
		});
		
	}
	
	private void rotate(){
		int width = this.imgView.getWidth();
    	int height = this.imgView.getHeight();
    	
        // Reduces the angle modulo 360 before adding, so it stays in 0..360: 270 becomes
        // 270%360+90 = 360, and the next press gives 360%360+90 = 90.
        currentAngle = (currentAngle%360)+ROTATE_VALUE;
        // The view must already be laid out, since a zero width or height makes createScaledBitmap
        // throw.
        Bitmap resize = getImageProcess(getImg, currentAngle, width, height);
        
        this.imgView.setImageBitmap(resize);
	}
	
	// 이미지를 회전한 뒤 뷰 크기에 맞춰 늘리기
	private Bitmap getImageProcess(Bitmap bmp, int nRotate, int viewW, int viewH){
		// Rotating through the matrix produces the rotated size, so a 1024x768 bitmap at 90
		// degrees becomes 768x1024. The scaling step then stretches it to the view, ignoring
		// aspect ratio.
		Matrix matrix = new Matrix();
		matrix.postRotate(nRotate);
		Bitmap rotateBitmap = Bitmap.createBitmap(bmp,0,0,bmp.getWidth(), bmp.getHeight(),matrix,true);
		Bitmap resize = Bitmap.createScaledBitmap(rotateBitmap, viewW, viewH, true);
		return resize;
	}

	 @Override
	    public void onBackPressed() {
	        Log.d("BACK KEY", "onBackPressed Called");
	        super.onBackPressed();
	    }
	


	private void DialogSelectOption() {
		final String[] items = { "촬영", "사진 가져오기" };
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("사진선택");
		// -1 means no item is preselected; a choice both dismisses the dialog and starts the
		// matching activity.
		ab.setSingleChoiceItems(items, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Index 0 starts the camera and any other index starts the image picker;
						// both results arrive in onActivityResult under their request codes.
						if (whichButton == 0) {
							dialog.dismiss(); // 닫기
							// 카메라 앱 실행
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intent, CAMERA_CAPTURE);

						} else {
							dialog.dismiss();
							Intent intent = new Intent(
									Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							startActivityForResult(intent, REQ_GALLERY);

						}
					}
				});

		ab.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DEFAULT_PROGRESS_BAR is handled; any other id gets null.
		switch (id) {
		case DEFAULT_PROGRESS_BAR:
			progressDialog = MyProgressDialog.show(this, "", "", true, true,
					null);
			return progressDialog;
		}
		return null;
	}

	/**
	 * Request codes that onActivityResult switches on.
	 */
	private static final int CAMERA_CAPTURE = 0;
	private static final int REQ_GALLERY = 1;

	@Override
	public void onClick(View v) {
		// Starts the camera under the same request code as the first dialog choice.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, CAMERA_CAPTURE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CAMERA_CAPTURE:
			this.isSelected = false;
			if (data != null && data.getExtras() != null) {
				// The camera returns its picture as a bitmap in the "data" extra.
				this.getImg = (Bitmap) data.getExtras().get("data");
			}
			break;

		// 갤러리 사진 불러오기
		case REQ_GALLERY:
			this.isSelected = false;

			if (data != null) {
				Bitmap bitmap = null;
				Uri img = data.getData();
				try {
					// The gallery returns a content URI, which is loaded through the content
					// resolver.
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), img);
					this.getImg = bitmap;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(this, "사진을 불러오지 못했습니다.", Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					Toast.makeText(this, "사진을 불러오지 못했습니다.", Toast.LENGTH_SHORT).show();
				}
			}

			break;
		}
		// 이미지 압축하기!!
		this.getImg = resizeBitmapImage(this.getImg, 1024);
		ROTATE_VALUE = 0;
		// With ROTATE_VALUE at 0, this only redraws the new image at the current angle.
		rotate();
	}

	// 비트맵 이미지 압축
	public Bitmap resizeBitmapImage(Bitmap source, int maxResolution) {
		// Keeps the aspect ratio and caps the longer side at maxResolution. For example, 3000x2000
		// with 1024 gives rate 0.3413, height 682 and width 1024. Images already within the limit
		// keep their size, and square images take the height branch.
		int width = source.getWidth();
		int height = source.getHeight();
		int newWidth = width;
		int newHeight = height;
		float rate = 0.0f;

		if (width > height) {
			if (maxResolution < width) {
				rate = maxResolution / (float) width;
				newHeight = (int) (height * rate);
				newWidth = maxResolution;
			}
		} else {
			if (maxResolution < height) {
				rate = maxResolution / (float) height;
				newWidth = (int) (width * rate);
				newHeight = maxResolution;
			}
		}

		return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
	}

	private void DoFileUpload(String filePath) throws IOException {
		// The server address is followed by insert_address, the s_id query value taken from
		// param1, and temp=true.
		String urlString = "http://img.service.example" + insert_address
				+ "&s_id=" + param1 + "&temp=true";
		HttpFileUpload(urlString, "", filePath);
	}

	private void HttpFileUpload(final String urlString, final String params,
			final String fileName) {
		try {
			new Thread(new Runnable() {
				public void run() {
					nProgress = 0;
					boolean uploaded = false;
					// nProgress was just set to 0, so this block runs exactly once, and the bar
					// shows 0 while the upload runs.
					if (nProgress <= 100) {
						bar.post(new Runnable() {
							public void run() {
								bar.setProgress(nProgress);
							}
						});
						try {
							// Reads back the JPEG written by the save handler, using its full
							// path.
							mFileInputStream = new FileInputStream(fileName);
							connectUrl = new URL(urlString);

							HttpURLConnection conn = (HttpURLConnection) connectUrl
									.openConnection();
							conn.setDoInput(true);
							conn.setDoOutput(true);
							conn.setUseCaches(false);
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Connection", "Keep-Alive");
							conn.setRequestProperty("Content-Type",
									"multipart/form-data;boundary=" + boundary);
							dos = new DataOutputStream(conn.getOutputStream());

							dos.writeBytes(twoHyphens + boundary + lineEnd);
							// A single form part named "filename", whose filename attribute is the
							// full local path.
							dos.writeBytes("Content-Disposition: form-data; name=\"filename\";filename=\""
									+ fileName + "\"" + lineEnd);
							dos.writeBytes(lineEnd);

							int bytesAvailable = mFileInputStream.available();
							int maxBufferSize = 2048;
							// Chunks are at most 2048 bytes, sized from what the stream reports as
							// available.
							int bufferSize = Math.min(bytesAvailable,
									maxBufferSize);
							byte[] buffer = new byte[bufferSize];

							int bytesRead = mFileInputStream.read(buffer, 0,
									bufferSize);
							Log.d("Test", "image byte is " + bytesRead);

							if (nProgress == 0) {
								// Copies chunk by chunk until read returns 0 or -1.
								while (bytesRead > 0) {
									dos.write(buffer, 0, bufferSize);
									bytesAvailable = mFileInputStream
											.available();
									bufferSize = Math.min(bytesAvailable,
											maxBufferSize);
									bytesRead = mFileInputStream.read(buffer,
											0, bufferSize);

								}
							}

							dos.writeBytes(lineEnd);
							// The closing delimiter ends the multipart body.
							dos.writeBytes(twoHyphens + boundary + twoHyphens
									+ lineEnd);
							Log.e("Test", "File is written");
							mFileInputStream.close();
							dos.write(params.getBytes());
							dos.flush(); // finish upload...

							// Reading the response completes the request. An error status makes
							// getInputStream throw, so uploaded stays false.
							InputStream is = conn.getInputStream();
							int ch;
							StringBuffer b = new StringBuffer();
							while ((ch = is.read()) != -1) {
								b.append((char) ch);
							}
							is.close();

							dos.close();
							// Set only when every step above succeeds; any exception skips it and
							// is swallowed by the empty catch.
							uploaded = true;

						} catch (Exception e) {
						}
						nProgress += 10;
					}

					// 업로드가 끝난 뒤에 다음 화면을 연다.
					final boolean done = uploaded;
					// Posting through the bar runs this on the UI thread, which the dialog, the
					// views, the toast and startActivity need.
					bar.post(new Runnable() {
						public void run() {
							removeDialog(DEFAULT_PROGRESS_BAR);
							bar.setVisibility(View.INVISIBLE);

							if (!done) {
								Toast.makeText(ImageUpload.this, "사진을 올리지 못했습니다.\n다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
								return;
							}

							Intent intent = new Intent(ImageUpload.this, Wowplan.class);
							// Opens Wowplan with INDEX 15, return_address, the saved file name and
							// param1.
							intent.putExtra("INDEX", 15);
							intent.putExtra("return_address", return_address);
							intent.putExtra("file_name", filename);
							intent.putExtra("param1", param1);
							startActivity(intent);
						}
					});
				}
			}).start();

		} catch (Exception e) {
			// Reached only if creating or starting the thread throws; errors inside the thread
			// never get here.
			Log.d("Test", "exception " + e.getMessage());
		}

	}

}
