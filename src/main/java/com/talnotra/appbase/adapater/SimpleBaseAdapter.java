package com.talnotra.appbase.adapater;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：子类给出行布局 initLayoutRes()，在 getView(int, View) 里填充已加载好的行
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> mList = new ArrayList<T>();

	public SimpleBaseAdapter(Context context) {
		this.context = context;
	}

	/** 行布局资源 id */
	public abstract int initLayoutRes();

	/** 填充一行，convertView 已由 initLayoutRes() 加载 */
	public abstract View getView(int position, View convertView);

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(initLayoutRes(), parent, false);
		}
		return getView(position, convertView);
	}

	/** replace 为 true 时先清空再加入；list 可为 null */
	public void appendToList(boolean replace, List<T> list) {
		if (replace) {
			mList.clear();
		}
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	/** 追加到末尾；list 可为 null */
	public void appendToList(List<T> list) {
		appendToList(false, list);
	}

	/** 行内控件缓存：按 id 找到的控件存在行 View 的 tag 里 */
	public static class ViewHolder {
		@SuppressWarnings("unchecked")
		public static <V extends View> V findViewById(View view, int id) {
			SparseArray<View> holder = view.getTag() instanceof SparseArray ? (SparseArray<View>) view.getTag() : null;
			if (holder == null) {
				holder = new SparseArray<View>();
				view.setTag(holder);
			}
			View child = holder.get(id);
			if (child == null) {
				child = view.findViewById(id);
				holder.put(id, child);
			}
			return (V) child;
		}
	}
}
