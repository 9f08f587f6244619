<#list statuses as code, label>${code}=${label};</#list>
<#list whethers as code, label>${code}=${label};</#list>
max=${STATICS["java.lang.Math"].max(3, 7)}
