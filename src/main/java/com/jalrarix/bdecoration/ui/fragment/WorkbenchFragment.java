/*
 * Builds a workbench screen for the logged-in user: a profile header filled from the current User,
 * and a four-page ViewPager driven by an indicator button group. The pages are two case lists
 * (created with "1" and "0"), a personal introduction and comments. clickListener reads an Integer
 * page index from the clicked button's tag and moves the pager to it, and selecting a page checks
 * the radio button at the same position. The introduction button's label depends on the user's
 * numeric role. refresh() reloads the header and the first three pages.
 */
package com.jalrarix.bdecoration.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalrarix.bdecoration.R;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.bdecoration.interfaces.RefreshListener;
import com.jalrarix.bdecoration.model.User;
import com.jalrarix.bdecoration.ui.adapter.MyFragmentPagerAdapter;
import com.jalrarix.bdecoration.ui.designpm.DesignPmCommentFragment;
import com.jalrarix.bdecoration.ui.designpm.DesignPmPersonalIntroductionFragment;
import com.jalrarix.bdecoration.ui.housecase.CaseLstFragment;
import com.jalrarix.bdecoration.ui.user.UserInfoActivity;
import com.jalrarix.bdecoration.ui.util.ImageLoaderUtil;
import com.jalrarix.bdecoration.ui.view.PagerIndicatorButtonGroup;

import java.util.ArrayList;
import java.util.List;

public class WorkbenchFragment extends BDecorationCommonFragment implements
        RadioGroup.OnCheckedChangeListener, RefreshListener {
    private DecorationApplication app;
    private ViewPager vp;
    private PagerIndicatorButtonGroup group;
    private List<Fragment> fragments;

    private TextView designpm_focus, designpm_consult, designpm_deal_count,
            designpm_visit_count, skilled_style, address, role_or_fee,
            skilled_space, title;
    private ImageView designerpm_avatar;
    private LinearLayout user_info;

    /**
     * Last checked id seen by onCheckedChanged. It starts at 0, and repeated events with the same
     * id cause no page switch.
     */
    private int currentId;

    /**
     * Each button's tag must be an Integer page index, or the cast throws.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            vp.setCurrentItem((Integer) v.getTag());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.designerpm_detail, null);
        view.findViewById(R.id.back).setVisibility(View.GONE);
        app = (DecorationApplication) getActivity().getApplication();
        title = (TextView) view.findViewById(R.id.title);
        title.setText("工作台");
        vp = (ViewPager) view.findViewById(R.id.designerpm_vp);
        group = (PagerIndicatorButtonGroup) view
                .findViewById(R.id.designerpm_group);
        fragments = new ArrayList<Fragment>();
        fragments.add(CaseLstFragment.newInstance("1"));
        fragments.add(CaseLstFragment.newInstance("0"));
        fragments.add(new DesignPmPersonalIntroductionFragment());
        fragments.add(new DesignPmCommentFragment());

        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
                getChildFragmentManager(), fragments);
        vp.setAdapter(adapter);
        // A limit of 3 keeps all four pages alive. From page 0, pages 1 to 3 are all within 3 of
        // it, so none is destroyed while swiping.
        vp.setOffscreenPageLimit(3);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Checks child i for page i, which needs the buttons to be added in page order, as
            // they are below.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) group.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        designerpm_avatar = (ImageView) view
                .findViewById(R.id.designerpm_avatar);
        designpm_focus = (TextView) view.findViewById(R.id.designpm_focus);
        designpm_consult = (TextView) view.findViewById(R.id.designpm_consult);
        designpm_deal_count = (TextView) view
                .findViewById(R.id.designpm_deal_count);
        designpm_visit_count = (TextView) view
                .findViewById(R.id.designpm_visit_count);
        skilled_style = (TextView) view.findViewById(R.id.skilled_style);
        address = (TextView) view.findViewById(R.id.address);
        skilled_space = (TextView) view.findViewById(R.id.skilled_space);
        role_or_fee = (TextView) view.findViewById(R.id.role_or_fee);
        user_info = (LinearLayout) view
                .findViewById(R.id.designerpm_info_layout);
        user_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),
                        UserInfoActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // Buttons are added in the same order as the fragments list (articles, work area,
        // introduction, comments), so child i matches page i.
        group.setResourceDataAndListener(R.string.designerpm_article,
                clickListener);
        group.setResourceDataAndListener(R.string.designerpm_workarea,
                clickListener);

        // parseInt throws on a non-numeric role. Roles other than 1, 2 or 3 get the personal
        // introduction button, so the group always has a button for each of the four pages.
        switch (Integer.parseInt(app.getCurrentUser().getU_role())) {
            case 1: // 设计师
                role_or_fee.setText("角色:设计师");
                group.setResourceDataAndListener(
                        R.string.designerpm_introduction, clickListener);
                break;
            case 2: // 项目经理
                role_or_fee.setText("角色:项目经理");
                group.setResourceDataAndListener(
                        R.string.designerpm_introduction, clickListener);
                break;
            case 3: // 装饰公司
                role_or_fee.setText("角色:装饰公司");
                group.setResourceDataAndListener(
                        R.string.designerpm_introduction_company, clickListener);
                break;
            default:
                group.setResourceDataAndListener(
                        R.string.designerpm_introduction, clickListener);
                break;
        }

        group.setResourceDataAndListener(R.string.designerpm_commonts,
                clickListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initDesignPmInfo dereferences the user, so a current user must exist when the activity
        // is created.
        initDesignPmInfo(app.getCurrentUser());
        vp.setCurrentItem(0);
    }

    @Override
    public void refresh() {
        // Only pages 0 to 2 are refreshed. Each of them must implement RefreshListener, or the
        // cast throws.
        initDesignPmInfo(app.getCurrentUser());
        ((RefreshListener) fragments.get(0)).refresh();
        ((RefreshListener) fragments.get(1)).refresh();
        ((RefreshListener) fragments.get(2)).refresh();
    }

    private void initDesignPmInfo(User user) {
        ImageLoaderUtil.getInstance().displayImage(user.getU_avatar(),
                designerpm_avatar, R.drawable.avatar_normal);
        designpm_focus.setText(user.getU_attent());
        designpm_consult.setText(user.getU_consule());
        designpm_deal_count.setText(user.getU_trading());
        designpm_visit_count.setText(user.getU_visitor());
        // The style and space lines are updated only when present, so a null value leaves the
        // earlier text in place.
        if (user.getU_skilled_style() != null) {
            skilled_style.setText("擅长风格:"
                    + user.getU_skilled_style().getName());
        }
        if (user.getU_skilled_space() != null) {
            skilled_space.setText("擅长空间:"
                    + user.getU_skilled_space().getName());
        }
        address.setText("城市:" + user.getU_city());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ignores a repeat of the current id. getChildAt treats checkedId as a child index, so
        // this path needs checked ids to equal child positions, and each child's tag must be an
        // Integer.
        if (checkedId != currentId) {
            currentId = checkedId;
            vp.setCurrentItem((Integer) group.getChildAt(checkedId).getTag());
        }
    }
}
