/*
 * Lists the space styles or the part styles fetched from the server and opens the picture editor
 * for the tapped style. A title containing 空间 selects spaces, which means adapter flag 0 and
 * styleType "0"; any other title selects parts, with flag 1 and styleType "1". initView starts
 * GetStyleLstTask, whose result dealStyleResult loads into the adapter. onResume redraws the list
 * so the markers reflect images added in the editor.
 */
package com.jalrarix.bdecoration.ui.housecase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.interfaces.DealResultListener;
import com.jalrarix.bdecoration.model.BaseStyle;
import com.jalrarix.bdecoration.model.HasHeadResult;
import com.jalrarix.bdecoration.model.StyleLst;
import com.jalrarix.bdecoration.task.HasHeadAsyncTask;
import com.jalrarix.bdecoration.ui.view.Topbar;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class SpacePartLstActivity extends BaseCommonActivity {

    private ListView titleLstView;
    private SpacePartLstAdapter spacePartAdapter;
    /**
     * Read from the intent and required to be non-null; it chooses space versus part in initView,
     * in the click handler and in dealStyleResult.
     */
    private String title;
    private BaseStyle baseStyle;
    public Topbar topbar;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frag_space_part_lst);
    }

    @Override
    protected void initView() {
        title = getIntent().getStringExtra("title");
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle(title);

        titleLstView = (ListView) findViewById(R.id.title_lst);
        // Gives the adapter flag 0 for space categories or 1 for part categories, which decides
        // which case list its markers check.
        if (title.contains("空间")) {
            spacePartAdapter = new SpacePartLstAdapter(this, 0);
        } else {
            spacePartAdapter = new SpacePartLstAdapter(this, 1);
        }
        titleLstView.setAdapter(spacePartAdapter);

        titleLstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Keeps the last tapped style in the field and passes it to the editor, which
                // matches categories by its id.
                baseStyle = spacePartAdapter.getItem(position);
                Bundle extras = new Bundle();
                extras.putSerializable("baseStyle", baseStyle);

                if (title.contains("空间")) {
                    extras.putString("styleType", "0");
                    // The title goes in as a Serializable String, which getStringExtra in the
                    // editor reads back; because it contains none of the fixed section words, the
                    // editor routes it by styleType.
                    extras.putSerializable("title", "上传" + baseStyle.getName() + "图片");
                } else {// 局部
                    extras.putString("styleType", "1");
                    extras.putSerializable("title", "上传" + baseStyle.getName() + "图片");
                }
                Intent intent = new Intent(SpacePartLstActivity.this,
                        PicEditLstActivity.class);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });
        // The list is filled only by this fetch; initData does nothing.
        new GetStyleLstTask(this).execute();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws so the markers pick up images added in PicEditLstActivity, since the adapter
        // reads the case on every getView.
        spacePartAdapter.notifyDataSetChanged();
    }

    class GetStyleLstTask extends HasHeadAsyncTask<StyleLst> {


        public GetStyleLstTask(Context context) {
            // Passes the loading text, a listener that forwards to dealStyleResult, and an empty
            // StyleLst to the base task.
            super(context, R.string.loading,
                    new DealResultListener<StyleLst>() {
                        @Override
                        public void dealResult(StyleLst data) {
                            dealStyleResult(data);
                        }
                    }, new StyleLst());
        }

        @Override
        public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
            HasHeadResult result = null;

            try {
                result = DecorationApplication.getInstance().getApi()
                        .getStyleLst();
            } catch (UnsupportedEncodingException e) {
            }
            return result;
        }

    }

    /**
     * A null result leaves the current rows untouched; otherwise all rows are replaced by the
     * space or the part styles, chosen by the title.
     */
    public void dealStyleResult(StyleLst style) {
        if (style != null) {
            List<BaseStyle> typeLst;
            spacePartAdapter.clear();

            if (title.contains("空间")) {

                List<BaseStyle> styleLst = style.getSpace();
                spacePartAdapter.addAll(styleLst);
            } else {
                typeLst = style.getPart();
                spacePartAdapter.addAll(typeLst);
            }
            spacePartAdapter.notifyDataSetChanged();
        }

    }
}
