/*
 * Maps zgfw_zcxx_bdxx, with one row for each asset change. zcid links the row to its asset, and
 * each old/now pair records the user, unit and storage place before and after the change. The id
 * comes from uuid() before insert.
 */
package io.v.nutz.zc.model;

import lombok.Data;
import org.nutz.dao.entity.annotation.*;

import java.io.Serializable;

/**
 * 资产变更记录：领用人、领用单位、存放地的新旧值
 */
@Data
@Table("zgfw_zcxx_bdxx")
public class Zgfw_Zcxx_bdxx implements Serializable {
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    private String zcid;
    private String zcoldlyrid;
    private String zcnowlyrid;
    private String zcoldlydwh;
    private String zcnowlydwh;
    private String zcoldcfdmc;
    private String zcnowcfdmc;
    /**
     * 变更时间 yyyy-MM-dd
     */
    private String zcbdsj;
    /**
     * 审核人（操作的登录用户）
     */
    private String zcbdshrid;
}
