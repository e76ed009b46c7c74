/*
 * Maps the zgfw_zcxx asset table and also serves as the Excel row type: easypoi uses each @Excel
 * name as a column heading. Fields without @Excel, such as zcid, zclyrid, zcjsrid and zcghlx, stay
 * out of the sheet. During import, ZgfwZcxxService.matchUserId fills the two user ids from the
 * name columns.
 */
package io.v.nutz.zc.model;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;
import org.nutz.dao.entity.annotation.*;

import java.io.Serializable;

/**
 * 固定资产信息；@Excel 的列名与综合查询导出一致，导入模板与导出文件可以互相导入
 */
@Data
@Table("zgfw_zcxx")
public class Zgfw_Zcxx implements Serializable {
    @Name
    @Prev(els = @EL("uuid()"))
    private String zcid;
    /**
     * 领用单位，sys_union 的 id
     */
    @Excel(name = "领用单位号")
    private String zclydwh;
    @Excel(name = "仪器编号")
    private String zcbh;
    @Excel(name = "仪器名称")
    private String zcmc;
    @Excel(name = "型号")
    private String zcxh;
    @Excel(name = "规格")
    private String zcgg;
    @Excel(name = "单价")
    @ColDefine(width = 15, precision = 2)
    private Double zcdj;
    @Excel(name = "数量")
    private Integer sl;
    @Excel(name = "厂家")
    private String zccj;
    @Excel(name = "出厂号")
    private String zccch;
    /**
     * 购置日期 yyyy-MM-dd
     */
    @Excel(name = "购置日期")
    private String zcgzrq;
    @Excel(name = "现状")
    private String zczt;
    @Excel(name = "存放地名称")
    private String zccfdmc;
    /**
     * This field is not in the sheet; on import it is filled from zclyrname through matchUserId.
     */
    private String zclyrid;
    @Excel(name = "领用人")
    private String zclyrname;
    private String zcjsrid;
    @Excel(name = "经手人")
    private String zcjsrname;
    @Excel(name = "入库时间")
    private String zcrksj;
    @Excel(name = "单据号")
    private String zcdjh;
    @Excel(name = "合同号")
    private String zchth;
    @Excel(name = "经费卡号")
    private String zcjfkh;
    @Excel(name = "经费卡金额")
    private String zcjfkje;
    @Excel(name = "国标分类号")
    private String zcgbflh;
    @Excel(name = "国别")
    private String zcgb;
    @Excel(name = "发票号")
    private String zcfph;
    @Excel(name = "供货商")
    private String zcghs;
    private String zcghlx;

    /**
     * 导入模板中的示例行，示意各列的格式
     */
    public static Zgfw_Zcxx getDefault() {
        // Every field that has an @Excel column gets a sample value, so the template's example row
        // shows the expected format. The id fields and the user-id fields stay empty.
        Zgfw_Zcxx zcxx = new Zgfw_Zcxx();
        zcxx.setZclydwh("单位id（32位）");
        zcxx.setZcbh("20260001");
        zcxx.setZcmc("台式计算机");
        zcxx.setZcxh("M720");
        zcxx.setZcgg("i5/8G/256G");
        zcxx.setZcdj(4500.0);
        zcxx.setSl(1);
        zcxx.setZccj("联想");
        zcxx.setZccch("SN0001");
        zcxx.setZcgzrq("2026-01-15");
        zcxx.setZczt("在用");
        zcxx.setZccfdmc("实验楼101");
        zcxx.setZclyrname("张三");
        zcxx.setZcjsrname("李四");
        zcxx.setZcrksj("2026-01-20");
        zcxx.setZcdjh("DJ0001");
        zcxx.setZchth("HT0001");
        zcxx.setZcjfkh("JF0001");
        zcxx.setZcjfkje("4500");
        zcxx.setZcgbflh("7010105");
        zcxx.setZcgb("中国");
        zcxx.setZcfph("FP0001");
        zcxx.setZcghs("某某公司");
        return zcxx;
    }
}
