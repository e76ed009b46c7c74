/*
 * Gives change records the shared CRUD base service; IoC builds it with the bean named dao.
 */
package io.v.nutz.zc.service;

import cn.wizzer.framework.base.service.BaseServiceImpl;
import io.v.nutz.zc.model.Zgfw_Zcxx_bdxx;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class ZgfwZcxxBdService extends BaseServiceImpl<Zgfw_Zcxx_bdxx> {
    public ZgfwZcxxBdService(Dao dao) {
        super(dao);
    }
}
