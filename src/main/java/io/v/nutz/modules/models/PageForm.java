/*
 * Holds the page number and page size that a paged query asks for.
 */
package io.v.nutz.modules.models;

import lombok.Data;

@Data
public class PageForm {
    private Integer pageNumber;
    private Integer pageSize;
}
