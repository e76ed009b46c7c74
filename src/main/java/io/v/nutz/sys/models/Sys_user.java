/*
 * Maps sys_user accounts. The id is filled from uuid() before insert, the password hash is left
 * out of JSON output, and the perms column is widened to 500 characters.
 */
package io.v.nutz.sys.models;

import lombok.Data;
import org.nutz.dao.entity.annotation.*;
import org.nutz.json.JsonField;

import java.io.Serializable;

/**
 * 系统用户，由平台的系统模块维护
 */
@Data
@Table("sys_user")
public class Sys_user implements Serializable {
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    private String loginname;
    private String username;
    @JsonField(ignore = true)
    private String password;
    /**
     * Shiro 权限，逗号分隔，如 zc.*
     */
    @ColDefine(width = 500)
    private String perms;
}
