/*
 * Shows a plain list of company entries, each a TextPair whose text1 fills the name view and text2
 * the detail view. Callers change the content through clear and addAll and must then notify the
 * list themselves.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.entity.TextPair;

/**
 *公司信息的适配器
 */
public class CompanyAdapter extends BaseAdapter {

    List<TextPair> companies;
    Context context;
    TextPair company;
    private LayoutInflater inflater;
    TextView companyNameView,companyDetailView;

    /**
     * 构造函数
     * @param context 上下文
     */
    public CompanyAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.companies = new ArrayList<>();
    }

    /**
     * 清理列表
     */
    public void clear() {
        companies.clear();
    }

    /**
     * 添加所有变量到列表
     * @param companies 列表值
     */
    public void addAll(List<TextPair> companies) {
        // Appends without clearing, so a reload must call clear first or entries appear twice.
        this.companies.addAll(companies);
    }

    @Override
    public int getCount() {
        return this.companies.size();
    }

    @Override
    public Object getItem(int position) {
        return this.companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated every time and convertView is not reused; the view fields only
        // hold the row most recently built.
        convertView = inflater.inflate(R.layout.about_company_item, null);
        companyNameView=(TextView)convertView.findViewById(R.id.tv_sys_company2);
        companyDetailView=(TextView)convertView.findViewById(R.id.tv_sys_company3);

        company = companies.get(position);

        companyNameView.setText(company.getText1());
        companyDetailView.setText(company.getText2());
        return convertView;
    }
}
