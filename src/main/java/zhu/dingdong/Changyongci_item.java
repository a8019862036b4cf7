package zhu.dingdong;

/**
 * Read-only row of the changyongci table; creat_datetime is returned by getcreat_datetime, and
 * num_a stays text.
 */
public class Changyongci_item {

    private Integer id;
    private String title;
    private String creat_datetime;
    private String num_a;

    Changyongci_item(Integer id, String title, String creat_datetime,String num_a)
    {
        this.id = id;
        this.title = title;
        this.creat_datetime = creat_datetime;
        this.num_a = num_a;
    }

    public Integer getid() {
        return id;
    }

    public String gettitle() {
        return title;
    }

    public String getcreat_datetime() {
        return creat_datetime;
    }

    public String getnum_a() {
        return num_a;
    }

}
