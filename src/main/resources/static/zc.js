// 资产管理各页面共用：请求、表格、分页查询、人员与单位选择
const ZC = {zcbh: '资产编号', zcmc: '资产名称', zcxh: '型号', zcgg: '规格', zcdj: '单价', sl: '数量', zccj: '厂家', zccch: '出厂号',
    zcgzrq: '购置日期', zczt: '状态', zccfdmc: '存放地', zclydwh: '领用单位', zclyrname: '领用人', zcjsrname: '经手人', zcrksj: '入库时间',
    zcdjh: '单据号', zchth: '合同号', zcjfkh: '经费卡号', zcjfkje: '经费卡金额', zcgbflh: '国标分类号', zcgb: '国别', zcfph: '发票号',
    zcghs: '供货商', zcghlx: '供货类型'};
const ZT = ['在用', '闲置', '未使用', '待报废', '校外转入', '校内转入', '其它'];
const $ = id => document.getElementById(id);
const esc = v => v == null ? '' : String(v).replace(/[&<>"']/g, c => `&#${c.charCodeAt(0)};`);
const options = (list, value, text) => '<option value="">--</option>' + list.map(o => `<option value="${esc(o[value])}">${esc(o[text])}</option>`).join('');
const ZTO = options(ZT.map(z => ({z})), 'z', 'z');

// POST 表单参数（对象，或上传用的 FormData）；code 不为 0 时显示 msg
function post(url, data) {
    return fetch(url, {method: 'POST', body: data instanceof FormData ? data : new URLSearchParams(data)})
        .then(r => r.json()).then(r => {
            if (r.code !== 0) {
                alert(r.msg || '操作失败');
                throw r;
            }
            return r.data;
        });
}

// 表格：cols 为 [字段, 标题, 显示函数?]；actions(row) 给出每行的操作；sort 为表头点击排序
function table(el, cols, list, actions, sort) {
    el.innerHTML = '<tr>' + cols.map(c => `<th${sort ? ` onclick="sortBy('${c[0]}')"` : ''}>${c[1]}</th>`).join('') + (actions ? '<th></th>' : '') + '</tr>'
        + list.map(r => '<tr>' + cols.map(c => `<td>${esc(c[2] ? c[2](r) : r[c[0]])}</td>`).join('') + (actions ? `<td>${actions(r)}</td>` : '') + '</tr>').join('');
}

// 分页查询：表单 #q 的输入为条件，结果列在 #t；返回重新加载的函数
function grid(url, cols, actions) {
    const q = {pageNumber: 1, pageSize: 10, pageOrderName: '', pageOrderBy: ''}, form = $('q');
    let last = 1;
    form.insertAdjacentHTML('afterbegin', `<select name="searchName">${options(cols.filter(c => ZC[c[0]]), 0, 1)}</select> <input name="searchKeyword" placeholder="关键字"> `);
    $('t').insertAdjacentHTML('afterend', '<p><button onclick="goPage(-1)">上一页</button> <span id="p"></span> <button onclick="goPage(1)">下一页</button></p>');
    const load = () => post(url, Object.assign(Object.fromEntries(new FormData(form)), q)).then(p => {
        table($('t'), cols, p.list, actions, true);
        last = p.totalPage;
        $('p').textContent = `第 ${p.pageNo}/${p.totalPage} 页，共 ${p.totalCount} 条`;
    });
    window.sortBy = c => {
        q.pageOrderBy = q.pageOrderName === c && q.pageOrderBy === 'asc' ? 'desc' : 'asc';
        q.pageOrderName = c;
        load();
    };
    window.goPage = d => {
        q.pageNumber = Math.min(Math.max(1, q.pageNumber + d), last);
        load();
    };
    form.onsubmit = e => {
        e.preventDefault();
        q.pageNumber = 1;
        load();
    };
    load();
    return load;
}

// 选择：在 input 中输入部分名称后，select 列出 url 查得的匹配项，只有一项时选中它
function picker(input, select, url, param, text, extra) {
    const find = v => post(url, Object.assign({[param]: v}, extra && extra())).then(list => {
        select.innerHTML = options(list, 'id', text);
        if (list.length === 1) select.value = list[0].id;
        if (select.onchange) select.onchange();
    });
    input.oninput = () => find(input.value);
    return find;
}
