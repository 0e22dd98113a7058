/*
 * Lets the user pick at least two tags from categories loaded from the server and saves them
 * either as match settings or as the user's own tags, depending on the "type" extra. onCreate
 * seeds the shared userTagList from the comma-separated "selected" extra and, for "self", also
 * fetchUserInfo. It then calls getCpTagList, which fills a ListView whose rows each hold a
 * TagFlowLayout that reads and writes userTagList. Both save buttons go through checkOnSubmit,
 * which may first request authorization, then onSubmit joins the ids and calls
 * writeUserMatchSetting or writeCpTag. All server replies are parsed as ResultBean, and code 0
 * means success.
 */
package com.elvelia.bottle.biz.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.TagEntity;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.utils.SPUtil;
import com.elvelia.bottle.utils.StatusBarUtils;
import com.elvelia.bottle.widget.dialog.status.StatusDialogManager;
import com.elvelia.bottle.widget.flow.tag.TagFlowAdapter;
import com.elvelia.bottle.widget.flow.tag.TagFlowLayout;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserTagSelectActivity extends AppCompatActivity {
	@BindView(R.id.title) TextView title;
	@BindView(R.id.reloadText) TextView reloadText;
	@BindView(R.id.listView) ListView listView;
	@BindView(R.id.submit) Button submit;
	@BindView(R.id.confirmBtn) TextView confirmBtn;
	@BindView(R.id.backBtn) View backBtn;
	private StatusDialogManager mManager;
	private MsAdapter mAdapter;
	private String type = "";
	private String tagValue;
	/**
	 * Selected tag ids as strings, shared by every category row, so a check in any row counts
	 * toward the two-tag minimum.
	 */
	private ArrayList<String> userTagList = new ArrayList<>();
	private Context mContext;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusColor(this, false, true, R.color.white);
		setContentView(R.layout.activity_user_tag_select);

		mContext = this;
		ButterKnife.bind(this);
		type = getIntent().getStringExtra("type");
		tagValue = getIntent().getStringExtra("selected");
		// A null or empty "selected" extra leaves the list empty; "3,7" gives ["3", "7"].
		if (tagValue == null || tagValue.isEmpty()) {
		} else {
			userTagList.addAll(Arrays.asList(tagValue.split(",")));
		}

		// Any other type, null included, keeps the layout's own texts, and on submit goes through
		// writeCpTag and then on to MainActivity.
		if (type != null && type.equals("match_setting")) {
			title.setText("设置匹配的标签");
			submit.setText("保存");
			confirmBtn.setText("保存");
		} else if (type != null && type.equals("self")) {
			title.setText("我的标签");
			submit.setText("保存");
			confirmBtn.setText("保存");
			// This request runs alongside getCpTagList, and either one may finish first.
			fetchUserInfo();
		}

		mManager = StatusDialogManager.with(this)
				.enableLoadingCancel(true)
				.duration(1500)
				.create();

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				checkOnSubmit();
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				checkOnSubmit();
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});

		// Each list item is a category BasicEntity whose getList() holds its tags.
		mAdapter = new MsAdapter<BasicEntity>(new ArrayList<BasicEntity>(),
				R.layout.activity_user_tag_select_tag_item) {
			// Builds one category row. The checked state comes from userTagList, so rebinding
			// a row keeps the current selection.
			@Override public void bindView(ViewHolder viewHolder, final BasicEntity obj) {
				final TagFlowLayout tagFlowLayout = (TagFlowLayout) viewHolder.getView(R.id.tagList);
				viewHolder.setText(R.id.tagTitle, obj.getTitle());
				List<BasicEntity> list = obj.getList();
				List<TagEntity> tagList = new ArrayList<>();
				for (BasicEntity entity : list) {
					tagList.add(new TagEntity(entity.getId(), entity.getTitle()));
				}
				final Adapter adapter = new Adapter(tagList);
				// With no selected ids, nothing in the row starts checked.
				if (!userTagList.isEmpty()) {
					List<String> cpUserTagList = userTagList;
					List<TagEntity> checkList = new ArrayList<>();
					for (int i = 0; i < tagList.size(); i++) {
						TagEntity tagObj = tagList.get(i);
						// Matching is by id string: with userTagList ["3", "7"] and row tags 3, 5
						// and 7, tags 3 and 7 start checked.
						if (cpUserTagList.contains(tagObj.getId())) {
							checkList.add(tagObj);
						}
					}
					adapter.setCheckedList(checkList);
				}
				tagFlowLayout.setAdapter(adapter);

				// Each toggle writes straight into userTagList, so the list always reflects the
				// current checks across all rows.
				tagFlowLayout.setOnCheckChangedListener(
						new TagFlowLayout.OnCheckChangedListener<TagEntity>() {
							@Override public void onChanged(boolean isChecked, int position,
									TagEntity obj, List<TagEntity> checkList) {
								if (isChecked) {
									userTagList.add(obj.getId());
								} else {
									// remove(Object) deletes only the first entry equal to this
									// id.
									userTagList.remove(obj.getId());
								}
							}
						});
			}
		};
		listView.setAdapter(mAdapter);

		reloadText.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				getCpTagList();
			}
		});

		getCpTagList();
	}

	public void checkOnSubmit() {
		if (userTagList.size() < 2) {
			Toast.makeText(mContext, "请至少选择2个标签", Toast.LENGTH_SHORT).show();
			return;
		}

		// Once tags have been saved, further changes must be authorized first
		int updateTagTotal = Integer.parseInt((String) SPUtil.get(mContext, "update_tag_total", "0"));
		if (updateTagTotal <= 0) {
			onSubmit();
		} else {
			new AlertDialog.Builder(mContext).setTitle("每次修改消耗10钻").setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialogInterface, int i) {
							// onSubmit runs only when this request returns code 0. Any other code
							// shows the server message, and a parse error falls through to the
							// network-error toast.
							AppApi.writeUserTagAuth(new RequestParams(),
									new TextHttpResponseHandler() {
										@Override
										public void onFailure(int statusCode, Header[] headers,
												String responseString, Throwable throwable) {
											Toast.makeText(mContext, R.string.error_network,
													Toast.LENGTH_SHORT).show();
										}

										@Override
										public void onSuccess(int statusCode, Header[] headers,
												String responseString) {
											try {
												ResultBean<Boolean> result = JSON.parseObject(
														responseString,
														new TypeReference<ResultBean<Boolean>>() {
														});
												if (result.getCode() != 0) {
													Toast.makeText(mContext, result.getMsg(),
															Toast.LENGTH_SHORT).show();
													return;
												}
												onSubmit();
											} catch (Exception e) {
												e.printStackTrace();
												onFailure(statusCode, headers, responseString, e);
											}
										}
									});
						}
					}).setNegativeButton("取消", null).show();
		}
	}

	public void onSubmit() {
		// Each non-blank entry is trimmed and followed by a comma, so ["3", " 7", ""] gives
		// "3,7,", and the substring below drops the final comma to give "3,7". If every entry were
		// blank, the builder would be empty and substring(0, -1) would throw.
		StringBuilder selectedTagIds = new StringBuilder();
		for (int i = 0; i < userTagList.size(); i++) {
			if (!userTagList.get(i).trim().isEmpty()) {
				selectedTagIds.append(userTagList.get(i).trim());
				selectedTagIds.append(",");
			}
		}

		String selectedTag = selectedTagIds.substring(0, selectedTagIds.length() - 1);
		// The two endpoints take the same joined ids under different parameter names: "tags" here
		// and "tag_list" below.
		if (type != null && type.equals("match_setting")) {
			RequestParams params = new RequestParams();
			params.put("tags", selectedTag);
			writeUserMatchSetting(params);
		} else {
			RequestParams params = new RequestParams();
			params.put("tag_list", selectedTag);
			writeCpTag(params);
		}
	}

	public void getCpTagList() {
		// The loading dialog is closed in onFinish, which follows both the success and the failure
		// callbacks.
		mManager.loading("");
		RequestParams params = new RequestParams();

		try {
			AppApi.getCpTagList(params, new TextHttpResponseHandler() {
				@Override public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
					// The reload text is made visible only here, and tapping it repeats this whole
					// request.
					reloadText.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						ResultBean<ArrayList<BasicEntity>> result = JSON.parseObject(
								responseString,
								new TypeReference<ResultBean<ArrayList<BasicEntity>>>() {
								});

						if (result.getCode() != 0) {
							Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
							return;
						}

						// Replacing the data rebinds every row, and each row takes its checks from
						// userTagList as it stands at that moment.
						mAdapter.setmData(result.getData());
					} catch (Exception e) {
						e.printStackTrace();
						// A malformed reply is handled like a network failure, so it also shows
						// the reload text.
						onFailure(statusCode, headers, responseString, e);
					}
				}

				@Override public void onFinish() {
					super.onFinish();
					mManager.dismiss();
				}
			});
		} catch (Exception e) {
			// Only exceptions thrown while starting the request reach here, and they are only
			// logged.
			Log.i("updateUserInfo", e.getMessage());
		}
	}

	public void writeCpTag(RequestParams params) {
		try {
			AppApi.writeCpTag(params, new TextHttpResponseHandler() {
				@Override public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						ResultBean<Boolean> result = JSON.parseObject(responseString,
								new TypeReference<ResultBean<Boolean>>() {
								});

						if (result.getCode() != 0) {
							Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
							return;
						}

						// In "self" mode the screen simply closes. Otherwise it opens MainActivity
						// before closing.
						if (type != null && type.equals("self")) {
							Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Intent homeIntent = new Intent(mContext, MainActivity.class);
							startActivity(homeIntent);
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
						onFailure(statusCode, headers, responseString, e);
					}
				}
			});
		} catch (Exception e) {
			Log.i("writeCpTag", e.getMessage());
		}
	}

	public void writeUserMatchSetting(RequestParams params) {
		mManager.loading("");
		AppApi.writeUserMatchSetting(params, new TextHttpResponseHandler() {
			@Override public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
			}

			@Override public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					ResultBean<Boolean> result = JSON.parseObject(responseString,
							new TypeReference<ResultBean<Boolean>>() {
							});

					if (result.getCode() != 0) {
						Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_LONG).show();
						return;
					}

					// This closes the loading dialog before showing the success message.
					mManager.dismiss();
					mManager.success("保存成功");
					// This marks tags as saved, which makes later saves in checkOnSubmit ask for
					// authorization first.
					SPUtil.put(mContext, "update_tag_total", "1");

					// The 1800 ms delay leaves the success message on screen before the activity
					// closes.
					new Handler().postDelayed(new Runnable() {
						@Override public void run() {
							finish();
						}
					}, 1800);
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(statusCode, headers, responseString, e);
				}
			}

			@Override public void onFinish() {
				super.onFinish();
				// This also closes the loading dialog on the failure paths, where onSuccess never
				// reached its own dismiss.
				mManager.dismiss();
			}
		});
	}

	public void fetchUserInfo() {
		RequestParams params = new RequestParams();
		params.put("has_tag", true);
		AppApi.getUserInfo(params, new TextHttpResponseHandler() {
			@Override public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
			}

			@Override public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					ResultBean<UserInfo> data = JSON.parseObject(responseString,
							new TypeReference<ResultBean<UserInfo>>() {
							});
					// A non-zero code is ignored without a message, so the selection keeps only
					// the ids from the extra.
					if (data.getCode() != 0) {
						return;
					}

					UserInfo userInfo = data.getData();
					tagValue = userInfo.getTagIdStr();
					// The ids are appended to any seeded from the "selected" extra. A null id
					// string throws here and ends in the network-error toast.
					userTagList.addAll(Arrays.asList(tagValue.split(",")));
					// Rebinds the rows so their checks follow the updated userTagList.
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(statusCode, headers, responseString, e);
				}
			}
		});
	}

	/**
	 * Renders each tag as a small text chip that shows the tag's name.
	 */
	private class Adapter extends TagFlowAdapter<TagEntity> {
		public Adapter(List<TagEntity> datas) {
			super(datas);
		}

		@Override public View getView(TagFlowLayout parent, int position, TagEntity obj) {
			View parentView =
					LayoutInflater.from(mContext).inflate(R.layout.tag_item_flow_small, null);
			TextView tv = parentView.findViewById(R.id.tagText);
			tv.setText(obj.name);
			return tv;
		}
	}
}
