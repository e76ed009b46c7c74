/*
 * Maps the sys_union table of units; the id is filled from a uuid() expression just before each
 * insert.
 */
package io.v.nutz.sys.models;

import lombok.Data;
import org.nutz.dao.entity.annotation.*;

import java.io.Serializable;

/**
 * 单位，由平台的系统模块维护
 */
@Data
@Table("sys_union")
public class Sys_union implements Serializable {
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    private String unionname;
    private String dwcode;
}
