/*
 * Shows the signed-in user's profile, lets the user edit it, and sends each change back to the
 * server. onCreate binds the views and wires the listeners, then QueryUserDetailTask fetches the
 * profile and copies it into both the views and the activity's plain fields. Edits come back from
 * EditMsgUI, UserFavUI, choice dialogs or the date picker, and are written into those same fields.
 * UploadUserinfoTask then posts them: it copies four strings when it is built, but reads sex,
 * brithDay, province and city from the activity when its background step runs. A new avatar goes
 * through crop or ImagePickHelper, then CompressPhotoTask, then UploadUserHeadTask.
 */
package com.solvevan.pinche.activity.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.EditMsgUI;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.activity.WebviewUI;
import com.solvevan.pinche.dialog.CalendarDatepickDialog;
import com.solvevan.pinche.dialog.ChooseListDialog;
import com.solvevan.pinche.dialog.IDialogEvent;
import com.solvevan.pinche.dialog.IDialogListener;
import com.solvevan.pinche.dialog.MyProgressDialog;
import com.solvevan.pinche.entity.TUserAuthentication;
import com.solvevan.pinche.entity.TUserinfo;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.DensityUtil;
import com.solvevan.pinche.utils.ImagePickHelper;
import com.solvevan.pinche.utils.ImagePickHelper.OnPickFinishedListener;
import com.solvevan.pinche.utils.PhotoUtils;
import com.solvevan.pinche.utils.ProvinceCache;
import com.solvevan.pinche.utils.ProvinceCache.City;
import com.solvevan.pinche.utils.ProvinceCache.Provinces;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * 用户设置
 */
@SuppressLint("SimpleDateFormat")
public class UserSettingUI extends BaseActivity implements IActivity {
	/**
	 * Filled from userpoint and reducecarbon in QueryUserDetailTask, with "0" shown when either
	 * value is null.
	 */
	TextView scoreAllTv, scoreCo2Tv;
	ImageView userLevelImg;
	ImageView userHeadImg;
	TextView realnameEt, nicknameEt, qqnoEt, wexinEt;
	TextView userNameTv, userPhoneTv, brithDayTv, sexTv, provinceTv;
	/**
	 * Current values for the form. They are null until the profile query succeeds, prefill
	 * EditMsgUI, and are the source of every UploadUserinfoTask.
	 */
	String nickname, realname, qqno, wexin;
	/**
	 * sex holds the server code "1", "2" or "3". brithDay holds a dash-joined date string that is
	 * sent as is.
	 */
	String province, city, sex, brithDay;
	/**
	 * Exchanged with UserFavUI through extras. No upload in this file sends them.
	 */
	boolean likemusic, likepet, smoke;
	/**
	 * Request codes for startActivityForResult. onActivityResult also checks the literal codes 0,
	 * 1 and 11 for album, camera and crop results, so these constants must stay clear of those
	 * values.
	 */
	final int IDCARD_REQ = 111;
	final int VEHICLE_REQ = 112;
	final int EDIT_NICKNAME = 113;
	final int EDIT_REALNAME = 114;
	final int EDIT_QQ = 115;
	final int EDIT_WEXIN = 116;
	final int EDIT_FAV = 117;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		// The listener is a field initializer, so it already exists when the helper is built here.
		imgPicker = new ImagePickHelper(this, onPickFinishedListener);
		initViews();
		initEvents();
		autoLocationAddress();
		// Started last, so every view is bound and every listener is set before onPostExecute
		// fills them.
		new QueryUserDetailTask().execute();
	}

	Handler handler = new Handler();

	@Override
	public void initViews() {
		setCustomTitle("用户设置");
		setBackbuttonVisible(true);
		// The same view is found again in initEvents and given the save listener.
		buttonRight = ((Button) findViewById(R.id.button_right));
		buttonRight.setText("保存");
		buttonRight.setVisibility(View.VISIBLE);

		scoreAllTv = (TextView) findViewById(R.id.score_all);
		scoreCo2Tv = (TextView) findViewById(R.id.score_co2);

		userLevelImg = (ImageView) findViewById(R.id.user_level_img);

		// 头像
		userHeadImg = (ImageView) findViewById(R.id.user_head_img);

		realnameEt = (TextView) findViewById(R.id.realname_et);
		nicknameEt = (TextView) findViewById(R.id.nickname_et);
		qqnoEt = (TextView) findViewById(R.id.qqno_et);
		wexinEt = (TextView) findViewById(R.id.wexin_et);

		// 普通信息
		userNameTv = (TextView) findViewById(R.id.user_name_tv);
		userPhoneTv = (TextView) findViewById(R.id.user_phone_tv);
		brithDayTv = (TextView) findViewById(R.id.brithday_tv);
		sexTv = (TextView) findViewById(R.id.sex_tv);
		provinceTv = (TextView) findViewById(R.id.province_name_tv);
	}

	public void autoLocationAddress() {
		BDLocation loc = BaseActivity.location;
		if (loc != null) {
			loc.getProvince();
			loc.getCity();
		}
	}

	@Override
	public void initEvents() {
		// 用户积分
		findViewById(R.id.score_all_panel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSettingUI.this, WebviewUI.class);
				intent.putExtra("title", "积分规则");
				intent.putExtra("webUrl", Net.URL + "/points.html");
				startActivity(intent);
			}
		});

		// 打开昵称编辑框
		findViewById(R.id.nickname_panel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// EditMsgUI receives the current value as "content" plus a hint and a length
				// limit. The edited text returns in the "msg" extra under EDIT_NICKNAME.
				Intent intent = new Intent(UserSettingUI.this, EditMsgUI.class);
				intent.putExtra("content", nickname);
				intent.putExtra("hint", "请输入用户昵称");
				intent.putExtra("maxLength", 12);
				startActivityForResult(intent, EDIT_NICKNAME);
			}
		});
		findViewById(R.id.readname_panel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSettingUI.this, EditMsgUI.class);
				intent.putExtra("content", realname);
				intent.putExtra("hint", "请输入姓名");
				// The real name is limited to 4 characters.
				intent.putExtra("maxLength", 4);
				startActivityForResult(intent, EDIT_REALNAME);
			}
		});
		findViewById(R.id.qq_panel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSettingUI.this, EditMsgUI.class);
				intent.putExtra("content", qqno);
				// Asks EditMsgUI for a numeric keyboard.
				intent.putExtra("inputType", InputType.TYPE_CLASS_NUMBER);
				intent.putExtra("hint", "请输入QQ号");
				intent.putExtra("maxLength", 11);
				startActivityForResult(intent, EDIT_QQ);
			}

		});
		findViewById(R.id.wexin_panel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSettingUI.this, EditMsgUI.class);
				intent.putExtra("content", wexin);
				intent.putExtra("maxLength", 20);
				intent.putExtra("hint", "请输入微信号");
				startActivityForResult(intent, EDIT_WEXIN);
			}
		});
		// The names array is sized and filled once, when initEvents runs. Row positions in the
		// dialog line up with provinceLists indexes.
		final ArrayList<Provinces> provinceLists = ProvinceCache.provinces;
		final String[] provinces = new String[provinceLists.size()];
		for (int i = 0; i < provinces.length; i++) {
			Provinces p = provinceLists.get(i);
			provinces[i] = p.name;
		}
		// 省市列表
		provinceTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new ChooseListDialog(UserSettingUI.this, provinces, new IDialogListener() {
					@Override
					public void onSelect(Context ctx, IDialogEvent event, Object... params) {
						if (IDialogEvent.CHOOSE == event) {
							if (params != null && params.length > 0) {
								// One index serves both arrays. For example, position 2 selects
								// the third name and the third Provinces entry, whose citys fill
								// the second dialog.
								int position = (Integer) params[0];
								Provinces pro = provinceLists.get(position);
								ArrayList<City> curCitys = pro.citys;
								// province is stored only once a city is chosen in the second
								// dialog, together with provinceTv and the upload.
								final String pickedProvince = provinces[position];

								// Built from the chosen province only, so a city's index maps
								// straight back to its name.
								final String citys[] = new String[curCitys.size()];
								for (int i = 0; i < curCitys.size(); i++) {
									City city = curCitys.get(i);
									citys[i] = city.name;
								}
								new ChooseListDialog(UserSettingUI.this, citys, new IDialogListener() {
									@Override
									public void onSelect(Context ctx, IDialogEvent event, Object... params) {
										if (IDialogEvent.CHOOSE == event) {
											if (params != null && params.length > 0) {
												int position = (Integer) params[0];
												// Both fields change only after a city is chosen,
												// then go out with the current nickname, realname,
												// qqno and wexin. The upload also reads sex and
												// brithDay at that moment.
												city = citys[position];
												province = pickedProvince;
												provinceTv.setText(province + "   " + city);
												new UploadUserinfoTask(nickname, realname, qqno, wexin).execute();
											}
										}
									}
								}).show();
							}
						}
					}
				}).show();
			}
		});
		final String[] sexItems = { "男", "女", "保密" };
		sexTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ChooseListDialog dialog = new ChooseListDialog(UserSettingUI.this, sexItems, new IDialogListener() {
					@Override
					public void onSelect(Context ctx, IDialogEvent event, Object... params) {
						if (IDialogEvent.CHOOSE == event) {
							if (params != null && params.length > 0) {
								int position = (Integer) params[0];
								sexTv.setText(sexItems[position]);
								// The dialog index maps to a server code: 0 to "1", 1 to "2", 2 to
								// "3". Only the first two upload at once. "3" is sent with the
								// next upload, from the save button or another edit.
								if (position == 0) {
									sex = "1";
									new UploadUserinfoTask(nickname, realname, qqno, wexin).execute();
								} else if (1 == position) {
									sex = "2";
									new UploadUserinfoTask(nickname, realname, qqno, wexin).execute();
								} else if (2 == position) {
									sex = "3";
								}
							}
						}
					}
				});
				dialog.show();
			}
		});
		final String[] items = { "拍摄", "从相册获取" };
		userHeadImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A square crop 80 dp on a side, in pixels. At density 2.0 that is 160 x 160.
				imgPicker.outputX = (int) (80 * DensityUtil.getDensity(UserSettingUI.this));
				imgPicker.outputY = (int) (80 * DensityUtil.getDensity(UserSettingUI.this));
				imgPicker.aspectX = 1;
				imgPicker.aspectY = 1;
				new ChooseListDialog(UserSettingUI.this, items, new IDialogListener() {
					@Override
					public void onSelect(Context ctx, IDialogEvent event, Object... params) {
						if (IDialogEvent.CHOOSE == event) {
							{
								// CompressPhotoTask.onPostExecute only shows and uploads the image
								// while pickType is HEAD.
								pickType = HEAD;
								if (params != null && params.length > 0) {
									int position = (Integer) params[0];
									// The camera path is kept so that the request-code-1 branch of
									// onActivityResult can rebuild a file Uri from it.
									if (position == 0) {
										// 拍摄
										camerFilePath = PhotoUtils.takePicture(UserSettingUI.this);
									} else if (1 == position) {
										// 选择图片
										PhotoUtils.selectPhoto(UserSettingUI.this);
									}
								}
							}
						}
					}
				}).show();
			}
		});
		brithDayTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new CalendarDatepickDialog(UserSettingUI.this, new IDialogListener() {
					@Override
					public void onSelect(Context ctx, IDialogEvent event, Object... params) {
						if (IDialogEvent.SURE == event) {
							if (params != null && params.length == 3) {
								String year = (String) params[0];
								String month = (String) params[1];
								String day = (String) params[2];
								// Picker parts are joined with dashes and parsed with yyyy-MM-dd.
								// A value such as "1990-3-5" parses, and brithDay keeps that
								// unpadded text.
								final String pickedDay = year + "-" + month + "-" + day;
								SimpleDateFormat formatBirthday = new SimpleDateFormat("yyyy-MM-dd");
								try {
									Date date = formatBirthday.parse(pickedDay);
									// Dates less than two days before now are rejected, future
									// dates included, because the gap is then under 172,800,000
									// ms. Picking today gives a gap under one day and shows the
									// toast.
									if (System.currentTimeMillis() - date.getTime() < 2 * 24 * 3600 * 1000L) {
										showCustomToast("出生日期小于当前时间!");
									} else {
										// Not uploaded here. The value travels with the next
										// UploadUserinfoTask.
										brithDay = pickedDay;
										brithDayTv.setText(brithDay);
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}).show();
			}
		});
		// 保存用户个人信息
		findViewById(R.id.button_right).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends every current field, including sex, brithDay, province and city.
				new UploadUserinfoTask(nickname, realname, qqno, wexin).execute();
			}
		});
		findViewById(R.id.user_pinchefav_panel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSettingUI.this, UserFavUI.class);
				// The current flags go in, and new ones come back under EDIT_FAV.
				intent.putExtra("likemusic", likemusic);
				intent.putExtra("likepet", likepet);
				intent.putExtra("smoke", smoke);
				startActivityForResult(intent, EDIT_FAV);
			}
		});
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 编辑用户偏好
		if (EDIT_FAV == requestCode) {
			if (data != null) {
				// A missing extra counts as true. The flags are only kept in memory; nothing is
				// uploaded.
				likemusic = data.getBooleanExtra("likemusic", true);
				likepet = data.getBooleanExtra("likepet", true);
				smoke = data.getBooleanExtra("smoke", true);
			}
		} else if (requestCode == EDIT_NICKNAME) {
			if (data != null) {
				// The new text is compared with what is shown, so an unchanged nickname causes no
				// upload. A blank new nickname updates the views but is not sent.
				nickname = data.getStringExtra("msg");
				// 昵称发生了改变
				if (!nicknameEt.getText().toString().equals(nickname)) {
					nicknameEt.setText(nickname);
					userNameTv.setText(nickname);
					// 保存用户个人信息
					if (StringUtils.isNotBlank(nickname)) {
						new UploadUserinfoTask(nickname, realname, qqno, wexin).execute();
					}
				}
			}
		} else if (requestCode == EDIT_REALNAME) {
			if (data != null) {
				// Unlike the nickname, the view is always overwritten, and the upload runs only
				// for non-blank text. The QQ and WeChat branches follow the same rule.
				realname = data.getStringExtra("msg");
				realnameEt.setText(realname);
				if (StringUtils.isNotBlank(realname))
					new UploadUserinfoTask(nickname, realname, qqno, wexin).execute();
			}
		} else if (requestCode == EDIT_QQ) {
			if (data != null) {
				qqno = data.getStringExtra("msg");
				qqnoEt.setText(qqno);
				if (StringUtils.isNotBlank(qqno))
					new UploadUserinfoTask(nickname, realname, qqno, wexin).execute();
			}
		} else if (requestCode == EDIT_WEXIN) {
			if (data != null) {
				wexin = data.getStringExtra("msg");
				wexinEt.setText(wexin);
				if (StringUtils.isNotBlank(wexin))
					new UploadUserinfoTask(nickname, realname, qqno, wexin).execute();
			}
		} else if (requestCode == VEHICLE_REQ) {
			// The whole profile is reloaded whatever the resultCode.
			new QueryUserDetailTask().execute();
			// 车辆信息编辑或者是添加了车辆 之后直接拉去接口 获取新得车辆列表进行刷新
		} else if (requestCode == IDCARD_REQ) {
			// IDCARD_REQ认证成功自动获得新得身份信息 获得新得加强 等级信息
			new QueryUserDetailTask().execute();
		} else if (requestCode == 0) {
			// 相册选图返回
			if (data == null) {
				// An empty album result leaves the method at once. This also skips the standalone
				// camera and crop checks below.
				return;
			}
			// The picked Uri is handed to imgPicker for cropping.
			if (resultCode == Activity.RESULT_OK) {
				imgPicker.processCrop(data.getData());
			}
		}

		// 拍照返回
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// These checks sit outside the else-if chain and are keyed on literal codes. The path
			// is the one stored when the camera was started, and it is "" if no capture began.
			imgPicker.processCrop(Uri.fromFile(new File(camerFilePath)));
		}
		// 裁剪结果
		if (requestCode == 11 && data != null) {
			// The cropped bitmap comes in the "data" extra. CompressPhotoTask dismisses the
			// progress dialog when it finishes.
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap bm = extras.getParcelable("data");
				MyProgressDialog dialog = new MyProgressDialog(this, "图片处理中..");
				dialog.show();
				new CompressPhotoTask(dialog, bm).execute();
			}
		}
	}

	/**
	 * 选取图片类型：头像
	 */
	public final int HEAD = 1;
	/**
	 * HEAD is the only value assigned in this file, and the switch in CompressPhotoTask depends on
	 * it.
	 */
	int pickType = HEAD;
	/**
	 * Filled from the background thread of QueryUserDetailTask.
	 */
	TUserAuthentication userAuthentication = null;
	Button buttonRight = null;

	/** 创建消息图名 */
	public static String createChatImgName(String type) {
		// The name is a three-digit random prefix, "_", a yyMMddhhmmss stamp and then the type.
		// "hh" is the 1–12 hour.
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddhhmmss");
		// 增加3位随机数
		Random random = new Random();
		// nextInt(100) gives 0–99 and %03d pads it, so the prefix always starts with 0, for
		// example 007.
		int j = random.nextInt(100);
		return String.format("%03d", j) + "_" + sdf.format(new Date()) + type;
	}

	ImagePickHelper imgPicker;
	/**
	 * Stays empty until a camera capture is started.
	 */
	String camerFilePath = "";

	/**
	 * Compresses a bitmap off the UI thread, saves it to storage, then shows it and starts the
	 * avatar upload. If saving yields no path, the dialog is still dismissed but nothing is shown
	 * or uploaded.
	 */
	class CompressPhotoTask extends AsyncTask<Void, Void, Void> {
		String compressImagePath = null;
		MyProgressDialog dialog;
		Bitmap _imageBm;

		CompressPhotoTask(MyProgressDialog dialog, Bitmap imageBm) {
			this.dialog = dialog;
			this._imageBm = imageBm;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (compressImagePath != null) {
				switch (pickType) {
				case HEAD:
					if (_imageBm != null && pickType == HEAD) {
						userHeadImg.setImageBitmap(_imageBm);
						userHeadImg.setTag(compressImagePath);
						new UploadUserHeadTask(compressImagePath).execute();
					}
					break;
				default:
					break;
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The "face" suffix marks avatar files.
			String chatImageName = createChatImgName("face");
			if (_imageBm != null) {
				// The compressed bitmap replaces the original, so onPostExecute shows the version
				// that was saved.
				_imageBm = PhotoUtils.compressionPhoto(_imageBm, 1024);
				compressImagePath = PhotoUtils.savePhotoToSDCard(_imageBm, chatImageName);
			}
			return null;
		}

	}

	/**
	 * The picked photo is shown at once, then replaced by its compressed copy when
	 * CompressPhotoTask finishes.
	 */
	private OnPickFinishedListener onPickFinishedListener = new OnPickFinishedListener() {
		@Override
		public void onPickFinished(Bitmap photo) {
			if (photo != null) {
				userHeadImg.setImageBitmap(photo);
				MyProgressDialog dialog = new MyProgressDialog(UserSettingUI.this, "图片处理中..");
				dialog.show();
				new CompressPhotoTask(dialog, photo).execute();
			}
		}
	};

	/**
	 * Loads the profile with the stored userid sent as both userid and touserid. type "1" means
	 * success. Parse errors are swallowed, which leaves type null so the screen only loses its
	 * loading dialog.
	 */
	class QueryUserDetailTask extends AsyncTask<Void, Void, Void> {
		TUserinfo userinfo = null;
		String type;
		String msg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			UserSettingUI.this.showLoadingDialog("用户信息加载中...");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			UserSettingUI.this.dismissLoadingDialog();
			// Any other type leaves the fields and views as they were and shows no message.
			if ("1".equals(type) && userinfo != null) {
				scoreAllTv.setText(String.valueOf(userinfo.userpoint == null ? "0" : userinfo.userpoint));
				scoreCo2Tv.setText(String.valueOf(userinfo.reducecarbon == null ? "0" : userinfo.reducecarbon));

				String photoUrlPath = userinfo.userphotopath;

				// A default head is chosen by gender first, then replaced by the remote photo when
				// a path is given. That path is also cached in preferences.
				if (userinfo.isFemale()) {
					userHeadImg.setImageResource(R.drawable.icon_default_head_female);
				} else if (userinfo.isMale())
					userHeadImg.setImageResource(R.drawable.icon_default_head_male);
				if (StringUtils.isNotBlank(photoUrlPath)) {
					SharedPreferencesUtil.putString("userphotopath", photoUrlPath);
					FillImageFactory.fillImageView(userHeadImg, photoUrlPath);
				}
				userLevelImg.setVisibility(View.VISIBLE);
				userLevelImg.setImageResource(userinfo.getUserLevalImg());

				// The fields are overwritten even when blank, so later uploads send the server's
				// values. The text is set only when the province is non-blank.
				province = userinfo.provincename;
				city = userinfo.cityname;
				// 省份city 查询
				if (StringUtils.isNotBlank(province)) {
					provinceTv.setText(province + "    " + city);
				}
				// The phone number comes from the stored "userno", not from the response.
				String phone = SharedPreferencesUtil.getString("userno", "");
				userPhoneTv.setText(phone);

				sex = userinfo.sex;
				if (StringUtils.isNotBlank(sex)) {
					// The reverse of the sex dialog: "1" shows 男, "2" shows 女, and any other
					// non-blank code shows 保密.
					sexTv.setText("1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "保密");
				}
				// brithday_tv
				if (userinfo.birthday != null) {
					SimpleDateFormat formatBirthday = new SimpleDateFormat("yyyy-MM-dd");
					// The birthday is taken as epoch milliseconds and formatted yyyy-MM-dd, so
					// uploads send zero-padded text until the picker changes it.
					brithDay = formatBirthday.format(new Date(userinfo.birthday));
					// 出生年月日
					if (StringUtils.isNotBlank(brithDay)) {
						brithDayTv.setText(brithDay);
					}
				}
				// realname 真实姓名
				realname = userinfo.realname;
				if (StringUtils.isNotBlank(realname)) {
					realnameEt.setText(realname);
				}
				// 获取nickname 昵称
				nickname = userinfo.nickname;
				// Each field takes the server value even when blank, but its view is only updated
				// for non-blank values. realname, qqno and wexin follow the same pattern.
				if (StringUtils.isNotBlank(nickname)) {
					nicknameEt.setText(nickname);
					userNameTv.setText(nickname);
				}
				// 获取qqnumber QQ号
				qqno = userinfo.qqnumber;
				if (StringUtils.isNotBlank(qqno)) {
					qqnoEt.setText(qqno);
				}
				// 获取wechat 微信
				wexin = userinfo.wechat;
				if (StringUtils.isNotBlank(wexin)) {
					wexinEt.setText(wexin);
				}
				// 其它信息设置
				likemusic = userinfo.likemusic;
				// Copied so that UserFavUI opens with the server's flags.
				likepet = userinfo.likepet;
				smoke = userinfo.smoke;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "phoneapp/user/getUserDetail.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			// The same id goes under both keys, asking for the user's own details.
			String keys[] = { "userid", "touserid" };
			String values[] = { userid, userid };
			String content = HttpPostClient.sendReq(url, keys, values);
			if (StringUtils.isNotBlank(content)) {
				try {
					// Malformed content throws here, the empty catch drops it, and type stays
					// null.
					JSONObject obj = JSONObject.parseObject(content);
					if (obj != null) {
						type = obj.getString("type");
						msg = obj.getString("msg");
						if ("1".equals(type)) {
							JSONObject data = obj.getJSONObject("data");
							if (data != null) {
								userinfo = JSONParseFactory.parseTUserinfoJSONObject(data);
								JSONObject authentication = data.getJSONObject("authentication");
								// Parsed from the nested "authentication" object and written to
								// the activity field from this background thread.
								userAuthentication = JSONParseFactory.parseTUserAuthenticationJSONObject(authentication);
							}
						}
					}
				} catch (Exception e) {
				}
			}
			return null;
		}
	}

	/**
	 * Posts the compressed file under "file" with the userid as a form field. On type "1" the
	 * local path is stored as "userlocal_photopath".
	 */
	class UploadUserHeadTask extends AsyncTask<Void, Void, Void> {
		String filepath;

		String type;
		String msg;

		UploadUserHeadTask(String filepath) {
			super();
			this.filepath = filepath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			UserSettingUI.this.showLoadingDialog("上传中....");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			UserSettingUI.this.dismissLoadingDialog();
			// On failure the server's msg is shown if present, otherwise a generic network-error
			// toast.
			if ("1".equals(type)) {
				UserSettingUI.this.showCustomToast("上传成功!");
				if (StringUtils.isNotBlank(filepath)) {
					SharedPreferencesUtil.putString("userlocal_photopath", filepath);
				}
			} else {
				if (StringUtils.isNotBlank(msg)) {
					UserSettingUI.this.showCustomToast(msg);
				} else {
					UserSettingUI.this.showCustomToast("网络异常!");
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "phoneapp/user/uploadUserHead.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			// filepath comes from CompressPhotoTask, which only starts this task with a non-null
			// path.
			File file = new File(filepath);
			String keys[] = { "file" };
			File files[] = { file };

			String fileKey[] = { "userid" };
			String fileValue[] = { userid };
			String content = HttpPostClient.sendReqFile(url, keys, files, fileKey, fileValue);
			if (StringUtils.isNotBlank(content)) {
				try {
					JSONObject obj = JSONObject.parseObject(content);
					type = obj.getString("type");
					msg = obj.getString("msg");
				} catch (Exception e) {
				}
			}
			return null;
		}
	}

	/**
	 * Posts the profile form. Only the four constructor strings are copies; sex, brithDay,
	 * province and city are read from the activity when doInBackground runs. The request carries
	 * no files, since both file arrays are null.
	 */
	class UploadUserinfoTask extends AsyncTask<Void, Void, Void> {
		String type, msg;
		String nickname, realname, qqNo, wechat;

		public UploadUserinfoTask(String nickname, String realname, String qqNo, String wechat) {
			super();
			this.nickname = nickname;
			this.realname = realname;
			this.qqNo = qqNo;
			this.wechat = wechat;
		};

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			UserSettingUI.this.showLoadingDialog("数据上传中...");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			UserSettingUI.this.dismissLoadingDialog();
			if ("1".equals(type)) {
				UserSettingUI.this.showCustomToast("保存成功!");
			} else {
				if (StringUtils.isNotBlank(msg)) {
					UserSettingUI.this.showCustomToast(msg);
				} else {
					UserSettingUI.this.showCustomToast("网络异常!");
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "phoneapp/user/uploadUserImage.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			// Keys and values pair up by position, so both arrays must keep the same order.
			String fileKey[] = { "userid", "realname", "nickname", "qqnumber", "wechat", "sex", "brithday", "provincename", "cityname" };
			String fileValue[] = { userid, realname, nickname, qqNo, wechat, sex, brithDay, province, city };
			String content = HttpPostClient.sendReqFile(url, null, null, fileKey, fileValue);
			if (StringUtils.isNotBlank(content)) {
				try {
					JSONObject json = JSONObject.parseObject(content);
					type = json.getString("type");
					msg = json.getString("msg");
					// The nickname is cached locally only after the server reports success.
					if ("1".equals(type)) {
						// 保存昵称到本地
						SharedPreferencesUtil.putString("nickname", nickname);
					}
				} catch (Exception e) {
				}
			}
			return null;
		}
	}
}
