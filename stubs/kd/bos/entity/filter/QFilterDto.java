// Stand-in for the platform's QFilterDto.
package kd.bos.entity.filter;

public class QFilterDto {
}
