/*
 * Room relation result: each row embeds one course and collects the course-details rows and
 * course-time rows whose _courseId matches the course's _courseId, so one query returns a course
 * with both child lists.
 */
package com.eldenor.semiknow.db.livedata;

import androidx.room.Embedded;
import androidx.room.Relation;

import com.eldenor.semiknow.db.bean.CourseBean;
import com.eldenor.semiknow.db.bean.CourseDetailsBean;
import com.eldenor.semiknow.db.bean.CourseTimeBean;

import java.util.List;

/**
 * 后台课程ID关联课程详情和课程排期表的查询数据
 *
 */
public class CourseWithDetailsAndTimes {

  @Embedded
  public CourseBean courseBean;

  @Relation(
      parentColumn = "_courseId",
      entityColumn = "_courseId"
  )
  public List<CourseDetailsBean> courseDetailsBeans;

  /**
   * The entity attribute tells Room to query the CourseTimeBean table for this list.
   */
  @Relation(
      parentColumn = "_courseId",
      entityColumn = "_courseId",
      entity = CourseTimeBean.class
  )
  public List<CourseTimeBean> courseTimeBeans;
}
