/*
 * Holds one reminder item as read for the list: the text columns of the dingdong table, plus a
 * selection flag and a picture index that are not columns. All fields are read through getters
 * except isCheck, a public field that the list adapter sets and clears directly as checkboxes are
 * ticked. Every column value is kept as a string, including the dates and the three numbers, so
 * parsing is left to the callers.
 */
package zhu.dingdong;

public class ToDo_Data {
    private Integer id;
    private String documentid;
    private String phonenumber;
    private String title;
    private String category;
    private String creat_datetime;


    private String dingdong_datetime;
    private String remindflag;
    private String bell;
    private String num_a;
    private String num_b;
    private String num_c;
    private String USER_IMAGE_NAME;

    private String other;

    /**
     * Public and mutable so the adapter can toggle it; it starts false because the constructor
     * does not set it.
     */
    public boolean isCheck;
    private Integer dingdong_PicIndex;


    /**
     * Package-private; the arguments follow the column order of the dingdong table, with the
     * picture index added last.
     */
    ToDo_Data(Integer id,
              String documentid,
              String phonenumber,
              String title,
              String category,
              String creat_datetime,

              String dingdong_datetime,
              String remindflag,
              String bell,
              String num_a,
              String num_b,
              String num_c,
              String USER_IMAGE_NAME,
              String other,
              Integer dingdong_PicIndex) {

        this.id = id;
        this.documentid = documentid;
        this.phonenumber = phonenumber;
        this.title = title;
        this.category = category;
        this.creat_datetime = creat_datetime;


        this.dingdong_datetime = dingdong_datetime;
        this.remindflag = remindflag;
        this.bell = bell;

        this.num_a = num_a;
        this.num_b = num_b;
        this.num_c = num_c;

        this.USER_IMAGE_NAME = USER_IMAGE_NAME;

        this.other = other;
        this.dingdong_PicIndex = dingdong_PicIndex;
    }

    public Integer getId() {
        return id;
    }

    public String getDocumentid() {
        return documentid;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getCreat_datetime() {
        return creat_datetime;
    }

    public String getDingdong_datetime() {
        return dingdong_datetime;
    }

    public String getRemindflag() {
        return remindflag;
    }

    public String getBell() {
        return bell;
    }

    public String getNum_a() {
        return num_a;
    }

    public String getNum_b() {
        return num_b;
    }

    public String getNum_c() {
        return num_c;
    }

    public String getUSER_IMAGE_NAME() {
        return USER_IMAGE_NAME;
    }

    public String getOther() {
        return other;
    }

    public boolean getisCheck() {
        return isCheck;
    }

    public Integer getdingdong_PicIndex() {
        return dingdong_PicIndex;
    }
}
