/*
 * Holds one record as a mutable, serializable bean with an Integer id, a File for an attached
 * image and thirteen String fields, each with a plain getter and setter. Nothing is validated or
 * derived, so any field may be null and holds exactly what was last passed to the constructor or
 * its setter.
 */
package zhu.dingdong.backup_dingdongdata;

import java.io.File;
import java.io.Serializable;

/**
 * Dingdongdata
 * <p>
 * 1.	id: ID
 * 2.	documentid: 数据文件号
 * 3.	phonenumber: 手机号
 * 4.	title: 主题
 * 5.	category: 叮咚类别码
 * 6.	creat_datetime: 创建时间
 * 7.	dingdong_datetime: 叮咚的时间
 * 8.	remindflag: 提醒标志
 * 9.	bell: 叮咚的铃声
 * 10.	num_a: 备用数字A
 * 11.	num_b: 备用数字B
 * 12.	num_c: 备用数字C
 * 13.	USER_IMAGE_NAME: 图片文件名
 * 14.	other: 其他
 * <p>
 * 15.	USER_IMAGE_FILE: 图片文件
 */

public class Dingdongdata implements Serializable {
    /**
     * Pinned so that recompiling does not change the stream identifier, and an instance written to
     * an object stream still reads back while the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed so it can be null; the no-argument constructor leaves it null until setId is called.
     */
    private Integer id;
    private String documentid;
    private String phonenumber;
    private String title;
    private String category;
    /**
     * Both date-times are kept as plain Strings, so no format or ordering between creation and
     * reminder time is checked here.
     */
    private String creat_datetime;
    private String dingdong_datetime;
    private String remindflag;
    private String bell;
    private String num_a;
    private String num_b;
    private String num_c;
    /**
     * The image name and the File below are stored independently, and nothing keeps them
     * consistent with each other.
     */
    private String USER_IMAGE_NAME;
    /**
     * java.io.File is itself Serializable but serializes only its path, so a serialized record
     * carries the image's location, not its bytes.
     */
    private File USER_IMAGE_FILE;
    private String other;

    /**
     * Leaves every field null, for callers that fill the record through setters.
     */
    public Dingdongdata() {
    }

    /**
     * The fifteen arguments follow field declaration order, with USER_IMAGE_FILE before other;
     * because most are Strings, two swapped arguments still compile and land in the wrong fields.
     */
    public Dingdongdata(Integer id, String documentid, String phonenumber, String title, String category, String creat_datetime, String dingdong_datetime, String remindflag, String bell, String num_a, String num_b, String num_c, String USER_IMAGE_NAME, File USER_IMAGE_FILE, String other) {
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
        this.USER_IMAGE_FILE = USER_IMAGE_FILE;
        this.other = other;

    }


    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setDocumentid(String documentid) {
        this.documentid = documentid;
    }

    public String getDocumentid() {
        return documentid;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setCreat_datetime(String creat_datetime) {
        this.creat_datetime = creat_datetime;
    }

    public String getCreat_datetime() {
        return creat_datetime;
    }

    public void setDingdong_datetime(String dingdong_datetime) {
        this.dingdong_datetime = dingdong_datetime;
    }

    public String getDingdong_datetime() {
        return dingdong_datetime;
    }

    public void setRemindflag(String remindflag) {
        this.remindflag = remindflag;
    }

    public String getRemindflag() {
        return remindflag;
    }

    public void setBell(String bell) {
        this.bell = bell;
    }

    public String getBell() {
        return bell;
    }

    public void setNum_a(String num_a) {
        this.num_a = num_a;
    }

    public String getNum_a() {
        return num_a;
    }

    public void setNum_b(String num_b) {
        this.num_b = num_b;
    }

    public String getNum_b() {
        return num_b;
    }

    public void setNum_c(String num_c) {
        this.num_c = num_c;
    }

    public String getNum_c() {
        return num_c;
    }

    public void setUSER_IMAGE_NAME(String USER_IMAGE_NAME) {
        this.USER_IMAGE_NAME = USER_IMAGE_NAME;
    }

    public String getUSER_IMAGE_NAME() {
        return USER_IMAGE_NAME;
    }


    public void setUSER_IMAGE_FILE(File USER_IMAGE_FILE) {
        this.USER_IMAGE_FILE = USER_IMAGE_FILE;
    }

    public File getUSER_IMAGE_FILE() {
        return USER_IMAGE_FILE;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getOther() {
        return other;
    }

    @Override
    public String toString() {
        // Concatenates every field with a quoted label, listing title and category before
        // phonenumber; null fields print as null and the File prints its path, e.g. id 5 with
        // documentid d1 starts as {"id:"5", "documentid:"d1, "title:"...
        return "{" +
                "\"id:\"" + id +
                "\", \"documentid:\"" + documentid +
                ", \"title:\"" + title +
                ", \"category:\"" + category +
                ", \"phonenumber:\"" + phonenumber +
                ", \"creat_datetime:\"" + creat_datetime +
                ", \"dingdong_datetime:\"" + dingdong_datetime +
                ", \"remindflag:\"" + remindflag +
                ", \"bell:\"" + bell +
                ", \"num_a:\"" + num_a +
                ", \"num_b:\"" + num_b +
                ", \"num_c:\"" + num_c +
                ", \"USER_IMAGE_NAME:\"" + USER_IMAGE_NAME +
                ", \"USER_IMAGE_FILE:\"" + USER_IMAGE_FILE +
                ", \"other:\"" + other +
                '}';
    }
}
