package zhu.dingdong;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mob.tools.utils.DeviceHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ToDo_Data_Adapter extends ArrayAdapter<ToDo_Data> implements View.OnClickListener  {

    private Callback mCallback;



    private int resourceId;
    /**
     * Read only inside getView, so a change shows on a row when that row is next bound.
     */
    public boolean isCheckBoxVisible = false;

    ToDo_Data_Adapter(Context context, int todo_item_Id, List<ToDo_Data> objects,Callback callback) {
        super(context, todo_item_Id, objects);
        resourceId = todo_item_Id;
        mCallback=callback;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ToDo_Data todo_item = getItem(position);//获取当前项的实例






        //定义view
        View view;
        //定义viewHolder
        ViewHolder viewHolder;

        if (convertView == null) {
            //加载绘图，添加到自定义的toDoTtem中
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);

            //装载viewholder



            viewHolder = new ViewHolder();
            viewHolder.dingdong_ImageButton = view.findViewById(R.id.dingdong_ImageButton);
            viewHolder.creat_datetime = view.findViewById(R.id.creat_datetime);
            viewHolder.dingdong_datetime = view.findViewById(R.id.dingdong_datetime);
            viewHolder.title = view.findViewById(R.id.title);
            viewHolder.num_a = view.findViewById(R.id.num_a);
            viewHolder.num_b = view.findViewById(R.id.num_b);
            viewHolder.num_c = view.findViewById(R.id.num_c);
            viewHolder.pic_1 = view.findViewById(R.id.pic_1);
            viewHolder.item_checkbox = view.findViewById(R.id.item_checkbox);



            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        /*
         * 是否是钉当
         * 若今日期早于钉当日期则显示黄色铃铛
         * 否则显示灰色铃铛
         * 不是钉当则隐藏钉当符号
         */
        if (todo_item.getRemindflag().equals("1")) {
            // A remindflag of "1" marks an item with a reminder; any other value hides the bell
            // and the time. A reminder time in the future gets a yellow bell and yellow text, and
            // a past one gets the grey pair.
            viewHolder.dingdong_ImageButton.setVisibility(View.VISIBLE);
            viewHolder.dingdong_datetime.setVisibility(View.VISIBLE);
            //获取todo_items钉当日期的getDingdong_datetime



            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

            // 当前日期
            Date currentDate = new Date();

            // 今日期对应的长整型
            long longCurrentDate = currentDate.getTime();
            // 获取要比较的日期（取得日期变量长整型值）
            // 得到字符串类型的String 转换为Date
            Date date = null;
            // If the reminder time fails to parse, longDate stays 0, which is earlier than now, so
            // the item shows as past with the grey bell.
            long longDate = 0;
            try {
                date = sdf.parse(todo_item.getDingdong_datetime());
                longDate = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (longDate > longCurrentDate) { //longCurrentDate是当前日期换算成的长整型，longDate为要比较的值


                //将图标以及字体颜色更改为黄色
                viewHolder.dingdong_ImageButton.setImageDrawable(ContextCompat.getDrawable(DeviceHelper.getApplication(), R.mipmap.bell));
                viewHolder.dingdong_datetime.setTextColor(Color.YELLOW);
            } else {
                viewHolder.dingdong_ImageButton.setImageDrawable(ContextCompat.getDrawable(DeviceHelper.getApplication(), R.mipmap.bell_grey));
                viewHolder.dingdong_datetime.setTextColor(Color.parseColor("#B9C7C7C7"));
            }
        } else {
            viewHolder.dingdong_ImageButton.setVisibility(View.INVISIBLE);
            viewHolder.dingdong_datetime.setVisibility(View.INVISIBLE);
        }
        // 设置钉当事件里面的按钮的响应函数（判定是不是的用钉当图标）
        viewHolder.dingdong_ImageButton.setOnClickListener(this);
        // The position tag lets the Callback find which item the clicked bell belongs to. It is
        // reset on every bind because the row may be recycled for another position.
        viewHolder.dingdong_ImageButton.setTag(position);
        /*
         * 设置item中的各个控键的值
         */

        viewHolder.creat_datetime.setText(todo_item.getCreat_datetime().substring(0, 10));
        // 设置钉当日期文本框内容

        if (!todo_item.getDingdong_datetime().equals("")) {

            // creat_datetime above is cut to its first 10 characters, the yyyy-MM-dd part. Here
            // substring(5) drops the year from yyyy-MM-dd HH:mm and leaves MM-dd HH:mm. An empty
            // time is set as it is, because substring(5) would throw on it.
            viewHolder.dingdong_datetime.setText(todo_item.getDingdong_datetime().substring(5));
        } else {
            viewHolder.dingdong_datetime.setText(todo_item.getDingdong_datetime());
        }
        // 设置钉当日期文本框响应函数
        viewHolder.dingdong_datetime.setOnClickListener(this);
        viewHolder.dingdong_datetime.setTag(position);
        viewHolder.title.setText(todo_item.getTitle());


        viewHolder.num_a.setText(todo_item.getNum_a());
        viewHolder.num_b.setText(todo_item.getNum_b());
        viewHolder.num_c.setText(todo_item.getNum_c());
        // =============自定义ListView中Item中的图像

        // 设置中间的图像是否可见（获得图像id）

        if (!todo_item.getUSER_IMAGE_NAME().equals("")) {
            viewHolder.pic_1.setVisibility(View.VISIBLE);
            viewHolder.pic_1.setBackgroundResource(0);
            // The file path joins the cache directory text and the stored image name directly. The
            // decoded bitmap replaces whatever the recycled row showed, after
            // setBackgroundResource(0) cleared the background.
            Bitmap bitmap = BitmapFactory.decodeFile(AppContextData.getExternalCacheDir() + todo_item.getUSER_IMAGE_NAME());


            viewHolder.pic_1.setImageBitmap(bitmap);

        } else {
            viewHolder.pic_1.setVisibility(View.INVISIBLE);
        }
        /* 是否显示复选框，不显示时取消选中 */
        if (isCheckBoxVisible) {
            viewHolder.item_checkbox.setVisibility(View.VISIBLE);
        } else {
            // Hiding the checkboxes also clears isCheck, but only for items whose rows are bound
            // while the checkboxes are hidden.
            viewHolder.item_checkbox.setVisibility(View.GONE);
            todo_item.isCheck = false;
        }
        // The checkbox is set from the item on each bind, because a recycled row's checkbox still
        // shows the previous item's state.
        viewHolder.item_checkbox.setChecked(todo_item.getisCheck());
        // A new listener is attached on each bind so that it refers to the current item and not to
        // the item the row showed before.
        viewHolder.item_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (todo_item.isCheck) {
                    todo_item.isCheck = false;
                } else {
                    todo_item.isCheck = true;
                }
            }
        });
        return view;
    }


    @Override
    public void onClick(View v) {
        // Only the bell and the reminder time are routed to the Callback; other views fall
        // through.
        switch (v.getId()) {
            case R.id.dingdong_ImageButton:
                mCallback.dingdong_ImageButton_onClick(v);
                break;
            case R.id.dingdong_datetime:
                mCallback.dingdong_datetime_onClick(v);
                break;
            default:
                break;
        }
    }


    class ViewHolder {
        ImageButton dingdong_ImageButton;
        TextView creat_datetime;
        TextView dingdong_datetime;
        TextView title;
        TextView num_a;
        TextView num_b;
        TextView num_c;
        ImageView pic_1;
        CheckBox item_checkbox;
    }



    /**
     * The host screen implements this. Each method gets the clicked view, whose tag holds the row
     * position as an Integer.
     */
    public interface Callback {
        public void dingdong_ImageButton_onClick(View view);
        public void dingdong_datetime_onClick(View view);
    }
}
